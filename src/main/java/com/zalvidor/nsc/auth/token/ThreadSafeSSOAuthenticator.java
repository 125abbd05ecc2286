package com.zalvidor.nsc.auth.token;

import android.content.Context;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Thread-safe implementation of single sign on token request.
 * 
 * This class makes {@link SSOAuthenticator} public methods thread-safe.
 */
public class ThreadSafeSSOAuthenticator extends SSOAuthenticator {

	private ReentrantLock lock = new ReentrantLock();

	@Override
	public void requestToken(Context ctx, TokenListener listener, String scope) throws AuthenticationException {
		lock.lock();
		try {
			super.requestToken(ctx, listener, scope);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void dropTokenRequest(Context ctx) {
		lock.lock();
		try {
			super.dropTokenRequest(ctx);
		} finally {
			lock.unlock();
		}
	}

}
