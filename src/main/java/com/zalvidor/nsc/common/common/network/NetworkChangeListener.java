package com.zalvidor.nsc.common.common.network;

/**
 * This interface should be implemented by modules that wish to receive notifications about changes
 * in the network state
 */
public interface NetworkChangeListener {

	/**
	 * Notification that network status has changed
	 * 
	 */
	void handleNetChangeNotification(NetStateInfo netStatusInfo);

}
