package com.zalvidor.cs.internal.messaging;

import com.zalvidor.cs.internal.messaging.exception.DisconnectedFromServiceException;
import com.zalvidor.cs.internal.messaging.model.ServerConnectionState;

/**
 * Provides the interface to the messaging service controller.
 *
 */
public interface IMessagingServiceController
{
	/**
	 * Adds a listener for changes in server state (connecting, connected, disconnected). 
	 * @param oConnectionListener the connection listener to be add
	 * @return boolean true if listener was added to the list
	 */
	boolean addConnectionListener(IMessagingServiceListener oConnectionListener);
	
	/**
	 * Removes a listener previously added with addConnectionListener(IMessagingServiceListener).
	 * @param oConnectionListener the connection listener to be removed
	 * @return boolean true if listener was successfully removed from the list
	 */
	boolean removeConnectionListener(IMessagingServiceListener oConnectionListener);
	
	/**
	 * Retrieves the server connection state (connecting, connected, disconnected). 
	 * @return ServerConnectionState that represents the connection state of the server 
	 */
	ServerConnectionState getConnectionState() throws DisconnectedFromServiceException;
}
