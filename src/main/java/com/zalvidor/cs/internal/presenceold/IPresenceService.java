package com.zalvidor.cs.internal.presenceold;

import android.content.Context;

import com.zalvidor.cs.internal.presenceold.model.StatusRequest;

/*
 * This is the public API for the Presence system.
 * 
 * <p>For sending an asynchronous status request, the "statusRequest" method is used.
 * The input parameter is a StatusRequest. The Presence Service will
 * in an asynchronous callback provide the answer using the
 * IPresenceClient statusResponse method.
 * 
 * @see IPresenceClient
 * @see StatusRequest
 * @see StatusResponse
 */
public interface IPresenceService {

	/**
	 * Method used to connect to the presence service
	 * @param applicationContext the context of the requesting application
	 * @param userInterface the caller
	 */
	public void initialize(Context applicationContext, IPresenceClient userInterface);


	/**
	 * Method used to disconnect from the presence service
	 */
	public void uninitialize();
	

	/**
	 * Method used to set the operator status into the presence system
	 * @param modelStatusRequest the object containing the status
	 */
	public void statusRequest(StatusRequest modelStatusRequest);
}
