package com.zalvidor.cs.internal.presenceold.controller;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalvidor.cs.internal.presenceold.IPresenceClient;
import com.zalvidor.cs.internal.presenceold.broadcastreceiver.PresenceBroadcastReceiver;
import com.zalvidor.cs.internal.presenceold.model.StatusRequest;
import com.zalvidor.cs.internal.presenceold.model.StatusResponse;

/**
 * Internal Presence Controller
 * 
 */
public class PresenceController
{
	// System
	private PresenceBroadcastReceiver presenceBroadcastReceiver = new PresenceBroadcastReceiver(this);
	private Context applicationContext;
	private IPresenceClient iPresenceClient;
	private IntentFilter presencefilter = null;

	/**
	 * Default constructor
	 */
	public PresenceController() {
		super();
		iPresenceClient = null;
	}

	/**
	 * Initialise internal Presence controller.
	 * Method used to connect to the presence service.
	 * @param userInterface Pointer type of Presence Client interface
	 * @param applicationContext the context of the requesting application
	 */
	public void initialize(Context applicationContext, IPresenceClient userInterface) {
		iPresenceClient = userInterface; 
		this.applicationContext = applicationContext;

		if (this.applicationContext != null){
			presencefilter = new IntentFilter();
			if (presenceBroadcastReceiver == null){
				presenceBroadcastReceiver = new PresenceBroadcastReceiver(this);
			}

			if(presenceBroadcastReceiver != null){	
				presencefilter.addAction("PRESENCE_CLIENT_SERVICE"); // must be the same action as the intent sent by the service
				// only senders holding the host's permission reach the receiver
				this.applicationContext.registerReceiver(presenceBroadcastReceiver, presencefilter, "com.zalvidor.nsc.android.permission.SEND_CLIENT_RESPONSES", null);
			}        
		}
	}
	
	/**
	 * Method used to disconnect from the presence service
	 */
	public void uninitialize()  {
		if (this.applicationContext != null){
			if (presenceBroadcastReceiver != null){
				this.applicationContext.unregisterReceiver(presenceBroadcastReceiver);
				presenceBroadcastReceiver = null;
			}
			this.applicationContext = null;
		}
		presencefilter = null;
	}

	/**
	 * Presence service to register operational status from application <p>
	 *  Sends the status to the presence service package
	 *  
	 * @param statusRequest the request containing the status
	 */   
	public void statusRequest(StatusRequest statusRequest) {

		Intent intent = new Intent("PRESENCE_CLIENT_SERVICE");
		if (applicationContext != null){
			intent.setPackage("com.zalvidor.nsc.android");
			intent.setAction("PRESENCE_CLIENT_SERVICE");// On presence service must be same.
			intent.putExtra("package", applicationContext.getPackageName());
			intent.putExtra("PRESENCE_STATUS", statusRequest.getStatus());
			try {
				if (applicationContext.startService(intent)== null){
					iPresenceClient.statusResponse(new StatusResponse("", "Presence service did not start", "-1"));
				}       
			} catch (Exception e) {
				iPresenceClient.statusResponse(new StatusResponse("", e.getMessage(), "-1"));
			}
		}
	}

	/**
	 * Reception of a response from Stack and send it to the Application
	 * @param intent Pointer to a Structured message containing the status to send.
	 */
	public void onResponse(Intent intent) { 
		if ((intent != null) && (iPresenceClient != null)) {
			String sAction = intent.getAction();
			if ((sAction != null) && (iPresenceClient != null)){
				//Check for message coming from service
				if (sAction.equals("PRESENCE_CLIENT_SERVICE")) {
					iPresenceClient.statusResponse(new StatusResponse(getData("PRESENCE_STATUS", intent),
					                                                  getData("message", intent),
					                                                  getData("retcode", intent)));
				}
			}
		}
	}

	/**
	 * Method called to extract data from a received intent
	 *
	 * @param sDataTag the key in the extra bundle
	 * @return a string containing  extracted of sDataTag.
	 */
	private final String getData(final String sDataTag,final Intent intent)
	{
		return (intent != null) ? intent.getStringExtra(sDataTag) : "";
	}
}
