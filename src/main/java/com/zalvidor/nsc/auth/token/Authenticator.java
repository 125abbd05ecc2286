package com.zalvidor.nsc.auth.token;

import android.content.Context;

/**
 * This is interface to retrieve a Single Sign On token.
 * 
 */
public interface Authenticator {

	/**
	 * Request a SSO token with specific scopes.
	 * 
	 * @param ctx
	 *            application or activity context
	 * @param listener
	 *            will be notified on call back
	 * @param scope
	 *            requested scope of the token. Several scopes can be requested by specifying them all separated by a
	 *            white space.
	 * @throws IllegalStateException
	 *             Thrown if a request is already in progress
	 * @throws AuthenticationException
	 *             Thrown if a error occurred during call
	 */
	void requestToken(Context ctx, TokenListener listener, String scope) throws AuthenticationException;

	/**
	 * Cancels the current token request.
	 * 
	 * @param ctx
	 *            application context
	 */
	void dropTokenRequest(Context ctx);
}
