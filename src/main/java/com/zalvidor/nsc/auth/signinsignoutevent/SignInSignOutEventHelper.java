package com.zalvidor.nsc.auth.signinsignoutevent;

import android.content.Context;

/**
 * This is interface of helper class that can be used for registration to (Single Sign On) SignIn/SignOut events.
 * Implementing class will notify the registered {@link SignInSignOutEventListener} implementation if some user will be
 * signed in or signed out.
 */
public interface SignInSignOutEventHelper {

	/**
	 * Registers for SignIn/SignOut events.
	 * 
	 * <p>
	 * On receive of SignIn intent, SignedIn event will be triggered. <br>
	 * On receive of SignOut intent, SignedOut event will be triggered.
	 * 
	 * @param ctx
	 *            Application or Activity context
	 * @param signInSignOutEventListener
	 *            SignIn/SignOut events listener
	 * @throws IllegalStateException
	 *             if tries to register second time before previous registration will be unregistered.
	 */
	void registerForSignInOutEvents(Context ctx, SignInSignOutEventListener signInSignOutEventListener);

	/**
	 * Unregisters from SignIn/SignOut events.
	 * 
	 * @param ctx
	 *            Application or Activity context
	 */
	void unregisterFromSignInOutEvents(Context ctx);
}
