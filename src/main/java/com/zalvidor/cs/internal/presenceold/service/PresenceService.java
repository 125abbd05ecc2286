/*
 * Thin wrapper that forwards each call to a PresenceController built in the constructor.
 * initialize passes the application context and IPresenceClient through, statusRequest hands on a
 * StatusRequest, and uninitialize calls the controller's own uninitialize. Each method acts only
 * while the controller reference is non-null.
 */
package com.zalvidor.cs.internal.presenceold.service;

import android.content.Context;

import com.zalvidor.cs.internal.presenceold.IPresenceClient;
import com.zalvidor.cs.internal.presenceold.controller.PresenceController;
import com.zalvidor.cs.internal.presenceold.model.StatusRequest;

public class PresenceService{

	private PresenceController iPresenceController = null;

	private Context applicationContext;

	private static final String TAG = Class.class.getSimpleName();



	public PresenceService(){
		 iPresenceController = new PresenceController();

	}	

		public void initialize(Context oApplicationContext, IPresenceClient iiPresenceClient){
			if(iPresenceController != null){
				iPresenceController.initialize(oApplicationContext, iiPresenceClient);
			}
		}
		
		public void uninitialize(){
			if(iPresenceController != null){
				iPresenceController.uninitialize();
			}
		}
	

		public void statusRequest(final StatusRequest statusRequest){
			if(iPresenceController!=null){
				iPresenceController.statusRequest(statusRequest);
			}
		}
}
