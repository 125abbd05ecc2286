package com.zalvidor.cs.internal.identity.model;

/**
 * This class is the response from a log Off request and is typically
 * sent to the client
 */
public class LogoffResponse 
{
    private String message = "";
    /**
     * Defaults to the RetcodeTags.FAILURE value, so a response built with the default constructor
     * reads as a failure until a retcode is given.
     */
    private String retcode = "404";	//Fail Code

    /** 
     * Default Constructor
     */
    public LogoffResponse()
    {}
 
    /**
     *Constructor that populates the message and the retcode
     *
     * @param sMessage Message
     * @param sRetcode Return code
     */
    public LogoffResponse(String sMessage, String sRetcode)
    {
        // Values are stored as given. A null argument is kept and does not fall back to the
        // defaults above.
        this.message = sMessage;
        this.retcode = sRetcode;
    }

    /**
     * Get the message
     * 
     * @return The message
     */
    public final String getMessage()
    {
        return this.message;
    }

    /**
     * Get the retcode
     * 
     * @return The retcode
     */
    public final String getRetcode()
    {
        return this.retcode;
    }
}
