/*
 * Shares one pending token request from a wrapped Authenticator among any number of TokenListener
 * callers. A caller that joins an empty waiting set restarts the underlying request with one
 * internal listener, and later callers only join the set. When a token or an error arrives, the
 * internal listener delivers it to every waiting listener, clears the set and drops the underlying
 * request, so the next caller starts a fresh one. Removing the last waiting listener also drops
 * the underlying request.
 */
package com.zalvidor.cs.internal.ww.auth;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CachedSSOAuthenticator implements CachedAuthenticator{

    private TokenListener mainListener;
    private Set<TokenListener> tokenListeners;

    private Authenticator authenticator;

    public CachedSSOAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
        this.mainListener = new CachedTokenListener();
        this.tokenListeners = Collections.synchronizedSet(new HashSet<TokenListener>());
    }

    public void requestToken(Context context, TokenListener connectionListener) {
        synchronized (tokenListeners) {
            // The set keeps one entry per listener, so adding the same listener twice still gets
            // it only one callback.
            boolean firstWaiter = tokenListeners.isEmpty();
            tokenListeners.add(connectionListener);
            if(firstWaiter){
                // Dropping before requesting releases any request still held by the wrapped
                // authenticator. SSOAuthenticator, for example, throws IllegalStateException if a
                // new request arrives while a listener is still registered.
                unregisterListener();
                registerListener(context);
            }
        }
    }

    public void dropTokenRequest(TokenListener tokenListener) {
        synchronized (tokenListeners) {
            tokenListeners.remove(tokenListener);
            if(tokenListeners.isEmpty()){
                unregisterListener();
            }
        }
    }

    private void broadcastTokenReceived(String token) {
        synchronized (tokenListeners) {
            // Callbacks run while the set's lock is held, so no new caller can join between
            // delivery and the clear that follows.
            for(TokenListener listener : tokenListeners){
                listener.onTokenReceived(token);
            }
            tokenListeners.clear();
        }
    }

    private void broadcastTokenError(String retcode, String message) {
        synchronized (tokenListeners) {
            for(TokenListener listener : tokenListeners){
                listener.onTokenRequestError(retcode, message);
            }
            tokenListeners.clear();
        }
    }

    private void unregisterListener() {
        authenticator.dropTokenRequest();
    }

    private void registerListener(Context context) {
        authenticator.requestToken(context, mainListener);
    }

    private class CachedTokenListener implements TokenListener {

        @Override
        public void onTokenReceived(String token) {
            broadcastTokenReceived(token);
            unregisterListener();
        }

        @Override
        public void onTokenRequestError(String retcode, String message) {
            broadcastTokenError(retcode, message);
            unregisterListener();
        }
    }
}
