/*
 * Handles connectivity change broadcasts and queues a WiFi event to the
 * AttachedNetworkEventProccessor when the active network is WiFi or when there is no active
 * network. An active mobile network queues nothing here.
 */
package com.zalvidor.nsc.android.common.nettype;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalvidor.nsc.common.common.nettype.AttachedNetworkEventProccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WiFiChangeReceiver extends BroadcastReceiver {
	private static final Logger LOGGER = LoggerFactory.getLogger(WiFiChangeReceiver.class);
	
	private AttachedNetworkEventProccessor attachedNetworkEventProccessor = null;
	
	public WiFiChangeReceiver(AttachedNetworkEventProccessor processor) {
		super();
		
		attachedNetworkEventProccessor = processor;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LOGGER.debug(String.format("Received NETWORK Event"));
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		LOGGER.debug("RetreiveWiFiConnectivityInfo NetworkInfo: " + info);
		
		// The default "0" is also the id sent in the no-network branch, so a disconnect lands on
		// the same network id as the WiFi connect events.
		String ssid = "0";
		
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					wifiInfo.getSSID();
					wifiInfo.getBSSID();
				}
				
				// All WiFi networks are reported under the same network id
				ssid = "0";
				// Detailed type 0 is passed because resolveAttachedNetworkType ignores it for
				// TYPE_WIFI. isConnected() is false while the WiFi network is still connecting, so
				// that state is queued as a disconnect.
				attachedNetworkEventProccessor.addEventToQueue(info.isConnected(), ConnectivityManager.TYPE_WIFI, 0, ssid);
			}
		}
		else {
			// Since no Info is returned we are disconnected
			attachedNetworkEventProccessor.addEventToQueue(false, ConnectivityManager.TYPE_WIFI, 0, ssid);
		}
	}
}
