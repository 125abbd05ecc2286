package com.zalvidor.nsc.common.common.auth;

/**
 * Receives the result of a token request.
 *
 */
public interface CommonTokenListener {
    void onTokenReceived(String token);
    void onTokenRequestError(String errorCode, String errorDescription);
}
