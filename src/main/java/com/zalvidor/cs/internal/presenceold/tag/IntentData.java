package com.zalvidor.cs.internal.presenceold.tag;

public final class IntentData {
	
	/** The status indicator */
	public static final String STATUS_INTENT_DATA = "PRESENCE_STATUS";
	
	/** An optional message **/
	public static final String MESSAGE_INTENT_DATA= "message";

	/**
	 * Extra key for the return code, matching StatusResponse.getRetcode.
	 */
	public static final String RETCODE_INTENT_DATA= "retcode";
	
	/** The package **/
	public static final String PACKAGE_INTENT_DATA = "package";

}
