package com.zalvidor.cs.internal.identity.tag;

/**
 * Returned code from a token or LogOff Response
 */
public final class RetcodeTags
{
	/**
	 * Success
	 */
    public static final String SUCCESS = "200";
	
    /**
     * Codes are strings and are compared by value. "0000" is not equal to SUCCESS ("200"), so a
     * check against SUCCESS alone does not accept it.
     */
    public static final String IDMOK = "0000";
    
    /** 
     * IdID Internal failure
     */
    public static final String FAILURE = "404";
    
    /**
     * IdID Service is not up and running
     */
    public static final String SERVICE_DID_NOT_START = "1000";
    
    /**
     * Exception occurred on the service while processing
     */
    public static final String EXCEPTION_OCCURRED = "1001";
    
    /**
     * Context null on the service when the service is in the process of coming up
     */
    public static final String INVALID_CONTEXT = "1002";
    
    /**
     * Out of memory on the service when the service is in the process of coming up
     */
    public static final String OUT_OF_MEMORY = "1003";
}
