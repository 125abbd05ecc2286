package com.zalvidor.nsc.auth.signinsignoutevent;

/**
 * Listener of SignIn/SignOut events.
 */
public interface SignInSignOutEventListener {
	
	/**
	 * On-SignedIn event callback.
	 */
	void onSignedIn();

	/**
	 * On-SignedOut event callback.
	 */
	void onSignedOut();
}
