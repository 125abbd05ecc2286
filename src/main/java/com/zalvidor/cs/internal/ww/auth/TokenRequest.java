/*
 * Adapts TokenListener callbacks to a TokenHandler for one Registration. A received token is
 * handed on together with that registration, and a failure passes its code and message straight
 * through. toString shows the registration id.
 */
package com.zalvidor.cs.internal.ww.auth;

import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;

public class TokenRequest implements TokenListener {
    private TokenHandler tokenHandler;
    private Registration registration;

    public TokenRequest(TokenHandler tokenHandler, Registration registration) {
        this.tokenHandler = tokenHandler;
        this.registration = registration;
    }

    public void onTokenReceived(String token) {
        tokenHandler.subscribeWithToken(registration, token);
    }

    public void onTokenRequestError(String code, String message) {
        tokenHandler.tokenNotDelivered(code, message);
    }

    @Override
    public String toString() {
        return "TokenRequest(" + registration.id + ")";
    }
}
