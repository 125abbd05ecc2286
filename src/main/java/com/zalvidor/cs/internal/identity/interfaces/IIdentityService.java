package com.zalvidor.cs.internal.identity.interfaces;

import android.content.Context;

import com.zalvidor.cs.internal.identity.model.TokenRequest;

/**
 * This interface provides the identity API for the client.
 */
public interface IIdentityService
{
	/**
	 * Called to initialize the IdID Service
	 * 
	 * @param oApplicationContext The application context 
	 * @param iLoggedOnClient The Interface set by the client for notification.
	 */
	void initialize (Context oApplicationContext, IIdentityClient iLoggedOnClient);
	
	/**
	 * Called to un-initialize the IdID Service
	 */
	void uninitialize();
	
	/**
	 * Used to request an access token.
	 * This is an async request.  A TokenResponse will be posted 
	 * to the IIdentityClient on a response.
	 * 
	 * @param oReq Token Request
	 */
	void tokenRequest(TokenRequest oReq);
	
	/**
	 * This is an async request to log off IdIDService
	 * A LogoffResponse will be posted to the IIdentityClient
	 * on a response.
	 */
	void logOffRequest();
	
}
