package com.zalvidor.cs.internal.presenceold.tag;

/**
 * Various actions used to pass data between components
 *
 */
public final class PresenceAction {
	
	
	/**
	 * Broadcast action for a presence status request.
	 */
	public static final String PRESENCE_STATUS_REQUEST = "PRESENCE_CLIENT_SERVICE";
	
	/**
	 * Broadcast action for a presence status response.
	 */
	public static final String PRESENCE_STATUS_RESPONSE = "PRESENCE_CLIENT_SERVICE";
	
	/**
	 * Package name kept alongside the action strings above.
	 */
	public static final String PRESENCE_PACKAGE = "com.zalvidor.nsc.android";

}
