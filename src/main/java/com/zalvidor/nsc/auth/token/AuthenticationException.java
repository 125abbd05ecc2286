package com.zalvidor.nsc.auth.token;

/**
 * Exception thrown on authentication flow error (callers side).
 * 
 */
public class AuthenticationException extends Exception {

	public static final String MSG_TOKEN_SERVICE_NOT_AVAILABLE = "Token service missing";

	/**
	 * Constructor
	 * 
	 * @param msg
	 *            error message
	 */
	public AuthenticationException(String msg) {
		super(msg);
	}
}
