package com.zalvidor.cs.internal.identity.model;

import com.zalvidor.cs.internal.identity.tag.CredentialsDataTags;

/**
 * This class is used by the client to request an access token.
 * Set the scope and provide the credentials.
 */
public class TokenRequest
{
    /**
     * Scope that the token is intended to be used for.
     */
    private String scope = "";
    
    /**
     * Credentials to be used.  Valid values are defined in
     * CredentialsDataTags: "always", "never" and "default".
     */
    private String credentials = CredentialsDataTags.DEFAULT;

    /**
     * Default Constructor not to be used by the public
     */
    private TokenRequest()
    {}

    /**
     * Constructor allows scope and credentials to be populated
     * 
     * @param sScope Scope
     * @param sCredentials Credentials
     */
    public TokenRequest(String sScope, String sCredentials)
    {
        // Both fields are stored as given, with no check. Credentials should be one of the
        // CredentialsDataTags values. A null here replaces the DEFAULT set by the field
        // initializer.
        this.scope = sScope;
        this.credentials = sCredentials;
    }

    /**
     * set the scope
     * 
     * @param sScope scope
     */
    public void setScope(String sScope)
    {
        this.scope = sScope;
    }

    /**
     * get the scope
     * 
     * @return The scope
     */
    public String getScope()
    {
        return this.scope;
    }

    /**
     * Set the credentials
     * 
     * @param sCredentials The credentials
     */
    public void setCredentials(String sCredentials)
    {
        // Any string is accepted here. Only the three CredentialsDataTags constants are described
        // as meaningful values for this field.
        this.credentials = sCredentials;
    }

    /**
     * get the credentials
     * 
     * @return The credentials
     */
    public final String getCredentials()
    {
        return this.credentials;
    }

}
