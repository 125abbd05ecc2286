package com.zalvidor.nsc.auth.signinsignoutevent;

import android.content.Context;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Thread-safe implementation of Single Sign On events handler.
 * This class makes {@link SSOEventHandler} public methods thread-safe.
 */
public class ThreadSafeSSOEventHandler extends SSOEventHandler {

	private ReentrantLock lock = new ReentrantLock();

	@Override
	public void registerForSignInOutEvents(Context ctx, SignInSignOutEventListener signInSignOutEventListener) {
		lock.lock();
		try {
			super.registerForSignInOutEvents(ctx, signInSignOutEventListener);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void unregisterFromSignInOutEvents(Context ctx) {
		lock.lock();
		try {
			super.unregisterFromSignInOutEvents(ctx);
		} finally {
			lock.unlock();
		}
	}

}
