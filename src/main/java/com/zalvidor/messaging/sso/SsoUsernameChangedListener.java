/*
 * Notified when a token's username changes; returning true unregisters the listener.
 */
package com.zalvidor.messaging.sso;

public interface SsoUsernameChangedListener {
    boolean onUserChanged(String tokenUsername);
}
