/*
 * String constants only, in four groups: request and response names, token-request fields, token
 * and routing fields, and message and return-code fields.
 */
package com.zalvidor.cs.internal.identity.tag;

public final class IntentDataTags
{
	public static final String REQUEST_INTENT_DATA     = "request";
    public static final String RESPONSE_INTENT_DATA    = "response";
    
    /**
     * The scope key here is "scope", while TokenRequestDataTags.SCOPE is "uns", so the two key
     * sets cannot be swapped.
     */
    public static final String SCOPE_INTENT_DATA       = "scope";
    public static final String CREDENTIALS_INTENT_DATA = "credentials";
    
    public static final String TOKEN_INTENT_DATA       = "token";
    public static final String DATA_INTENT_DATA        = "data";
    public static final String PACKAGE_INTENT_DATA     = "package";
    public static final String CLASS_INTENT_DATA       = "class";

    public static final String MESSAGE_INTENT_DATA     = "message";
    public static final String RETCODE_INTENT_DATA     = "retcode";
}
