package com.zalvidor.cs.internal.ww.auth;

import android.content.Context;

/**
 * Unlike Authenticator, the drop method takes the listener, so several callers can wait on one
 * request and leave independently.
 */
public interface CachedAuthenticator {

    /**
     * Requests a token from the authentication client.
     * @param listener - an implementation to receive notification of success or failure of the token request.  When the
     * token is received, its value will be delivered to the listener as a string.
     */
    void requestToken(Context context, TokenListener listener);

    /**
     * Removes the listener from the pending requests.
     * Drops the request in the authenticator once no listeners are left.
     */
    void dropTokenRequest(TokenListener listener);

}
