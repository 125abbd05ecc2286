package com.zalvidor.cs.internal.identity.model;

/**
 * Response to a TokenRequest.  Typically this class will be sent to the 
 * client (responding to a request).  The client
 * should check the fail code prior to looking at the token.
 */
public class TokenResponse 
{
    /**
     * A default-constructed response returns the token "0" together with a failure retcode.
     * Compare retcode with RetcodeTags.SUCCESS before using the token.
     */
    private String  token = "0";
    private String message = "";
    /**
     * Matches RetcodeTags.FAILURE, so an unfilled response reports failure.
     */
    private String retcode = "404";	//Fail Code

    /**
     * Default Constructor
     */
    public TokenResponse()
    {}
 
    /**
     *Constructor that populates the token, message and the retcode
     *
     * @param sToken Access token to be used 
     * @param sMessage Message
     * @param sRetcode Return code
     */
    public TokenResponse(String sToken, String sMessage, String sRetcode)
    {
        // Nulls passed in are stored and are not replaced by the defaults above.
        this.token = sToken;
        this.message = sMessage;
        this.retcode = sRetcode;
    }

    /**
     * Get the token
     * 
     * @return The token
     */
    public final String getToken()
    {
        return this.token;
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
