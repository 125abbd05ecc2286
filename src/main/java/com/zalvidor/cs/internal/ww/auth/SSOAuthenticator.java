package com.zalvidor.cs.internal.ww.auth;

import android.content.Context;

import com.zalvidor.cs.internal.identity.interfaces.IIdentityClient;
import com.zalvidor.cs.internal.identity.model.LogoffResponse;
import com.zalvidor.cs.internal.identity.model.TokenResponse;
import com.zalvidor.cs.internal.identity.service.IdentityService;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Fetches a watcher-scoped token for one listener at a time. A new IdentityService is created per
 * request and released on response or drop.
 */
public class SSOAuthenticator implements Authenticator, IIdentityClient {
    private TokenListener tokenResponseListener;
    private IdentityService identityService;
    private ReentrantLock lock = new ReentrantLock();

    private static final String SCOPE_PRESENCE_WATCH = "msi_unsapi_presence.watch";
    private static final String SCOPE_LOCATION_WATCH = "msi_unsapi_location.watch";

    /**
     * Waits while the lock is held by another thread, so the request is never ignored.
     * The response is delivered to the listener through tokenResponse.
     */
    @Override
    public void requestToken(Context context, TokenListener listener) {
        lock.lock();
        {
            try {
                // Only the thread holding the lock gets here, so the null and in-progress checks
                // can't race another request.
                if (listener == null) {
                    throw new NullPointerException("Token Listener identityService null");
                } else if (tokenResponseListener != null) {
                    throw new IllegalStateException("Token request in progress, drop previous token request first");
                }
                // The listener is set before tokenRequest, so a response delivered during that
                // call already finds it.
                tokenResponseListener = listener;
                identityService = new IdentityService();
                identityService.initialize(context, this);
                identityService.tokenRequest(getTokenRequest());
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void dropTokenRequest() {
        unregisterFromTokenResponseIfRegistered();
    }

    @Override
    public void tokenResponse(TokenResponse tokenResponse) {
        handleTokenResponseIntentReceived(tokenResponse);
    }

    @Override
    public void logOffResponse(LogoffResponse logoffResponse) {

    }

    @Override
    public void loggedOn() {

    }

    @Override
    public void loggedOff() {

    }

    /**
     * Returns a TokenRequest object for the watcher scopes.
     *
     * @return The token request object to send to the Identity Service
     */
    private com.zalvidor.cs.internal.identity.model.TokenRequest getTokenRequest() {
        return new com.zalvidor.cs.internal.identity.model.TokenRequest(scopeForWatcher(), "default");
    }

    /**
     * Returns the list of required OAuth scope strings for accessing the watchers.
     * @return String containing space-delimited set of scopes to be sent to Identity Service.
     */
    private String scopeForWatcher() {
        // Joins both scopes with one space, since the scope string is space-delimited.
        return String.format("%s %s", SCOPE_PRESENCE_WATCH, SCOPE_LOCATION_WATCH);
    }

    private void handleTokenResponseIntentReceived(TokenResponse tokenResponse) {
        TokenListener listener = tokenResponseListener;
        if(listener != null){
            String retcode = tokenResponse.getRetcode();

            // Only retcode "0000" counts as success. Any other value, including null, goes to the
            // error callback with the response message.
            if ("0000".equals(retcode)) {
                listener.onTokenReceived(tokenResponse.getToken());
            } else {
                String message = tokenResponse.getMessage();
                listener.onTokenRequestError(retcode, message);
            }
            // Either callback is followed by releasing the service, so the next requestToken
            // starts clean.
            unregisterFromTokenResponseIfRegistered();
        }
    }

    private void unregisterFromTokenResponseIfRegistered() {
        // ReentrantLock lets the requesting thread clear state from inside its own call. If
        // another thread holds the lock, nothing is cleared.
        if (lock.tryLock()) {
            try {
                if (tokenResponseListener != null) {
                    identityService.uninitialize();
                    identityService = null;
                    tokenResponseListener = null;
                }
            } finally {
                lock.unlock();
            }
        }
    }
}
