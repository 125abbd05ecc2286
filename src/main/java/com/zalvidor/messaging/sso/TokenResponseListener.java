package com.zalvidor.messaging.sso;

/**
 * Classes that implement this interface will be notified when a token for XMPP authentication or an
 * XMPP username are received.
 */
public interface TokenResponseListener {
    /**
     * Called when the token for XMPP authentication and an XMPP username has been received.
     * @param username XMPP username.
     * @param token Token for XMPP authentication.
     */
    void onTokenReceived(String username, String token);
    /**
     * Called for retcode "0004".
     */
    void onNotConfigured();
    /**
     * Called for retcodes starting "1", including the timeout.
     */
    void onNetworkError();
    void onAuthError();
    /**
     * Called when a non-success response carries no token.
     */
    void onLogOffResponse();
}
