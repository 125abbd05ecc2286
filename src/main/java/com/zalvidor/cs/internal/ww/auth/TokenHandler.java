package com.zalvidor.cs.internal.ww.auth;

import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;

/**
 * Receiver used by TokenRequest, which passes its own stored Registration with each token so every
 * subscription is matched to its registration.
 */
public interface TokenHandler {
    /*
     * Invoked after receiving the token response from the authentication
     * client.
     * @param registration - object that need to be delivered with the token
     * @param token        - jwt token string that will be delivered to the listener.
     */
    void subscribeWithToken(Registration registration, String token);

    /*
     * Invoked when token request has failed
     * @param code     - error code of the failed request
     * @param message  - error message of the failed request
     */
    void tokenNotDelivered(String code, String message);
}
