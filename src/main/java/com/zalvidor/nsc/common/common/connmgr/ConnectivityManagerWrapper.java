package com.zalvidor.nsc.common.common.connmgr;

/**
 *  
 * Provides an interface into the Android Connectivity Manager.
 *
 */
public interface ConnectivityManagerWrapper {

	public abstract ConnectivityInfo retreiveConnectivityInfo();

	/**
	 * Counterpart of retreiveConnectivityInfo that returns the Wi-Fi connection state.
	 */
	ConnectivityInfo retreiveWiFiConnectivityInfo();

}
