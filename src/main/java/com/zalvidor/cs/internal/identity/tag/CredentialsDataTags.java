package com.zalvidor.cs.internal.identity.tag;

/**
 * Allowed values for TokenRequest credentials. DEFAULT is what a TokenRequest holds before a value
 * is set.
 */
public final class CredentialsDataTags
{
	/**
	 * Upon success, the credentials are stored/cached in the device.
	 */
    public static final String ALWAYS      = "always";
    
    /**
     * Upon success, the credentials are not stored/cached in the device.
     */
    public static final String NEVER       = "never";
    
    /**
     * Default credentials caching behaviour.
     */
    public static final String DEFAULT     = "default";
}
