package com.zalvidor.nsc.android.common.connmgr;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvidor.nsc.common.common.connmgr.ConnectivityInfo;
import com.zalvidor.nsc.common.common.connmgr.ConnectivityManagerWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * AndroidConnectivityManagerWrapper provides {@link ConnectivityInfo} instance with connection info and type.  
 * 
 */
public class AndroidConnectivityManagerWrapper implements ConnectivityManagerWrapper {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AndroidConnectivityManagerWrapper.class);

	private ConnectivityManager mConvMngr;
	
	/**
	 * Initialize wrapper with android connectivity manager. 
	 * 
	 * @param connMngr Android connectivity manager
	 */
	public AndroidConnectivityManagerWrapper(ConnectivityManager connMngr) {
		mConvMngr = connMngr;
	}

	/* (non-Javadoc)
	 * @see com.zalvidor.nsc.common.common.connmgr.ConnectivityManagerWrapper#retreiveConnectivityInfo()
	 */
	@Override
	public ConnectivityInfo retreiveConnectivityInfo() {
		// getActiveNetworkInfo returns null when no network is active.
		NetworkInfo netInfo = mConvMngr.getActiveNetworkInfo();
		LOGGER.debug("RetreiveConnectivityInfo NetworkInfo: " + netInfo);
		ConnectivityInfo info = null;
		
		if (netInfo != null) {
			info = new ConnectivityInfo(netInfo.isConnected(), netInfo.getType(), netInfo.getSubtype());
		} else {
			// With no active network, a disconnected info with type 8 and subtype 0 is returned,
			// so callers never get null here.
			info = new ConnectivityInfo(false, 8, 0);
		}
		
		return info;
	}

	/* (non-Javadoc)
	 * @see com.zalvidor.nsc.common.common.connmgr.ConnectivityManagerWrapper#retreiveWiFiConnectivityInfo()
	 */
	@Override
	public ConnectivityInfo retreiveWiFiConnectivityInfo() {
		NetworkInfo netInfo = mConvMngr.getActiveNetworkInfo();
		LOGGER.debug("RetreiveWiFiConnectivityInfo NetworkInfo: " + netInfo);
		
		// If the active network is Wifi, return info about the Wifi connection; other network types give null.
		// If there is no active network, return info with information about lost connection.
		ConnectivityInfo info = null;
		if (netInfo != null) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				// The subtype is forced to 0 for Wifi whatever NetworkInfo reports.
				info = new ConnectivityInfo(netInfo.isConnected(), netInfo.getType(), 0);
			}
		} else {
			// Losing every network is reported as Wifi disconnected, so the broadcast receiver
			// still queues an event for it.
			info = new ConnectivityInfo(false, ConnectivityManager.TYPE_WIFI, 0);
		}
		
		return info;
	}
}
