package com.zalvidor.cs.internal.messaging;

import com.zalvidor.cs.internal.messaging.model.ServerConnectionState;

/**
 * Provides the interface for listening to messaging service updates.
 *
 */
public interface IMessagingServiceListener
{
	/**
	 * Called whenever a change in server state (connecting, connected, disconnected) is reported. 
	 * @param oState the state of the connected server
	 */
	void onServerStateChange(ServerConnectionState oState);
	
	/**
	 * Report binding to the messaging service itself, separate from the server state given to
	 * onServerStateChange.
	 */
	void onServiceConnected();
	void onServiceDisconnected();
}
