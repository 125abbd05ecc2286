package com.zalvidor.messaging.sso;

/**
 * Classes that implement this interface will be notified when the user is logged on or off of SSO.
 */
public interface SsoStateListener {
    /**
     * Called when the user is logged on to SSO.
     * @param username SSO username of the logged in user.
     */
    void onLogOn(String username);

    /**
     * Called when the user is logged off of SSO.
     */
    void onLogOff();
}
