package com.zalvidor.cs.internal.ww.auth;

import android.content.Context;

/**
 * CachedSSOAuthenticator drives this with one shared listener and calls dropTokenRequest after
 * every response.
 */
public interface Authenticator {

    /**
     * Requests a token from the authentication client.
     * @param listener - an implementation to receive notification of success or failure of the token request.  When the
     * token is received, its value will be delivered to the listener as a string.
     */
    void requestToken(Context context, TokenListener listener);

    /**
     * Clean up the resources used to fetch the token.
     */
    void dropTokenRequest();

}
