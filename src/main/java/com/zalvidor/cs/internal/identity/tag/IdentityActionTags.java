package com.zalvidor.cs.internal.identity.tag;

/**
 * Intent action strings for the identity service. Requests pair with responses, and two
 * notifications report logon state.
 */
public final class IdentityActionTags
{
	/**
	 * Prefix of every action below. Changing it changes all six action strings, and both sides of
	 * each exchange must use the same strings.
	 */
	public static final String IDENTITY_PACKAGE = "com.zalvidor.nsc.android";
	
	/**
	 * Intent Used by a client to request a token from IdID
	 */
    public static final String IDENTITY_TOKEN_REQUEST = IDENTITY_PACKAGE + 
		    								".identity.TOKEN_REQUEST";
    
    /**
     * Intent used by the client to get a token response from IdID
     */
    public static final String IDENTITY_TOKEN_RESPONSE = IDENTITY_PACKAGE + 
    										".identity.TOKEN_RESPONSE";

    /**
     * Intent used by the client to request a log off from IdID
     */
    public static final String IDENTITY_LOGOFF_REQUEST = IDENTITY_PACKAGE + 
												".identity.LOGOFF_REQUEST";

    /**
     * Intent used by the client to notify when log off has occurred
     */
    public static final String IDENTITY_LOGOFF_RESPONSE = IDENTITY_PACKAGE + 
    											".identity.LOGOFF_RESPONSE";
    
    /**
	 * IdID notification that the client is logged on
	 */
    public static final String IDENTITY_LOGGEDON_NOTIFICATION = 
			IDENTITY_PACKAGE + ".identity.LOGGEDON_NOTIFICATION";
    
    /**
     * IdID notification that the client is logged off
     */
    public static final String IDENTITY_LOGGEDOFF_NOTIFICATION = 
			IDENTITY_PACKAGE + ".identity.LOGGEDOFF_NOTIFICATION";

}
