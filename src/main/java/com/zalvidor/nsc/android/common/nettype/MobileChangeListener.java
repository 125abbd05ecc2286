/*
 * Turns mobile data connection callbacks from the telephony service into
 * AttachedNetworkEventProccessor events marked TYPE_MOBILE. The radio network type is used both as
 * the detailed type and, as a string, as the network id.
 */
package com.zalvidor.nsc.android.common.nettype;

import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalvidor.nsc.common.common.nettype.AttachedNetworkEventProccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobileChangeListener extends PhoneStateListener {
	private static final Logger LOGGER = LoggerFactory.getLogger(MobileChangeListener.class);

	private AttachedNetworkEventProccessor attachedNetworkEventProccessor = null;
	
	public MobileChangeListener(AttachedNetworkEventProccessor processor) {
		super();
		
		attachedNetworkEventProccessor = processor;
	}
	
	@Override
	public void onDataConnectionStateChanged(int state, int networkType) {
		LOGGER.debug(String.format("Received PHONE State Event state=%d type=%d", state, networkType));
		
		// Events with an unknown network type are dropped, whatever the state.
		if (networkType != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
			// Connecting and connected report the network as up, and disconnected and suspended
			// report it as down; disconnecting and unknown states queue nothing.
			switch(state) {
				case TelephonyManager.DATA_CONNECTING:
				case TelephonyManager.DATA_CONNECTED:
					attachedNetworkEventProccessor.addEventToQueue(true, ConnectivityManager.TYPE_MOBILE, networkType, fakeCID(networkType));
					break;
				case TelephonyManager.DATA_DISCONNECTED:
				case TelephonyManager.DATA_SUSPENDED:
					attachedNetworkEventProccessor.addEventToQueue(false, ConnectivityManager.TYPE_MOBILE, networkType, fakeCID(networkType));
					break;
				case TelephonyManager.DATA_DISCONNECTING:
				case TelephonyManager.DATA_UNKNOWN:
				default:
					LOGGER.debug(String.format("Ignoring phone event, unknown phone state: %d", state));
			}
		}
		else {
			LOGGER.debug(String.format("Ignoring phone event, unknown network type: %d", networkType));
		}
	}
	
	/**
	 * Returns the network type as a decimal string, so each mobile radio technology is tracked
	 * under its own id.
	 */
	private String fakeCID(int networkType) {
		return ("" + networkType);
	}
}
