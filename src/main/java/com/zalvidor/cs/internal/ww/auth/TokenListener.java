package com.zalvidor.cs.internal.ww.auth;

/**
 * SSOAuthenticator calls exactly one of these per completed request, and CachedSSOAuthenticator
 * then removes the listener.
 */
public interface TokenListener {
    /*
     * Invoked after receiving the token response from the authentication
     * client.  The string parameter will represent the token that may be used
     * for subsequent HTTP requests requiring OAuth2 "Bearer" tokens.
     * @param token - jwt token string that will be delivered to the listener.
     */
    void onTokenReceived(String token);

    /**
     * Invoked when the token request has failed.
     * @param retcode - error code of the failed request
     * @param message - error message of the failed request
     */
    void onTokenRequestError(String retcode, String message);
}
