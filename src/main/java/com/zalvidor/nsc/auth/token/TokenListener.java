package com.zalvidor.nsc.auth.token;

/**
 * This is {@link Authenticator} listener.
 * 
 */
public interface TokenListener {

	/**
	 * On-Token-Received event callback.
	 * 
	 * @param token
	 *            Single Sign On token as string
	 */
	void onTokenReceived(String token);

	/**
	 * On-Error-When-Retrieving-Token callback.
	 * 
	 * @param errorCode
	 *            error code to inform about failure cause
	 * @param errorMsg
	 *            details of the error
	 */
	void onTokenRequestError(String errorCode, String errorMsg);

}
