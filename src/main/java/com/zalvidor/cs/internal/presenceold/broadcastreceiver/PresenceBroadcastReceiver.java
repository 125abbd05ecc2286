package com.zalvidor.cs.internal.presenceold.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvidor.cs.internal.presenceold.controller.PresenceController;

/**
 * Forward UI request responses to Presence Controller<p>
 */
public class PresenceBroadcastReceiver extends BroadcastReceiver {

	private PresenceController iPresenceController = null ;
	
	/**
	 * Constructor
	 * @param presenceController controller the received responses are forwarded to
	 */
	public PresenceBroadcastReceiver(PresenceController presenceController) {
		iPresenceController = presenceController;
	}  
	
	public void onReceive(Context context, Intent intent) {
		if(iPresenceController != null){
			iPresenceController.onResponse(intent);
		}
	}	
}
