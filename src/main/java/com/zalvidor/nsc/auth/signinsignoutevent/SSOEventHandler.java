/*
 * Turns sign-in and sign-out broadcasts into listener callbacks. Registering a listener also
 * registers this receiver on the application context for both actions, accepting only senders that
 * hold the given permission. onReceive then picks onSignedIn or onSignedOut by the intent's
 * action. The listener field is the only state: it is non-null while registered, so register and
 * unregister must alternate.
 */
package com.zalvidor.nsc.auth.signinsignoutevent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Not thread-safe implementation of Single Sign On events handler.
 */
public class SSOEventHandler extends BroadcastReceiver implements SignInSignOutEventHelper {

	private static final String SIGNIN_INTENT_FILTER = "com.zalvidor.nsc.android.identity.LOGGEDON_NOTIFICATION";
	private static final String SIGNOUT_INTENT_FILTER = "com.zalvidor.nsc.android.identity.LOGGEDOFF_NOTIFICATION";
	private static final Logger LOGGER = LoggerFactory.getLogger(SSOEventHandler.class);

	/**
	 * Non-null exactly while the receiver is registered; it guards both registration and
	 * unregistration.
	 */
	private SignInSignOutEventListener signInOutEventListener;

	@Override
	public void registerForSignInOutEvents(Context ctx, SignInSignOutEventListener signInSignOutEventListener) {
		if (signInSignOutEventListener == null) {
			throw new IllegalArgumentException("Event signInSignOutEventListener is null");
		}

		// A second registration without an unregister in between is rejected, so the receiver is
		// never registered twice.
		if (signInOutEventListener != null) {
			throw new IllegalStateException("Already registered for SignIn/SignOut events");
		}

		signInOutEventListener = signInSignOutEventListener;
		// Both register and unregister use the application context, so they act on the same
		// context whichever context the caller passes.
		registerSignInSignOutReceiver(ctx.getApplicationContext());
	}

	@Override
	public void unregisterFromSignInOutEvents(Context ctx) {
		if (signInOutEventListener != null) {
			LOGGER.debug("Unregister from SignIn/SignOut events");
			ctx.getApplicationContext().unregisterReceiver(this);
			// Clearing the listener lets a later registerForSignInOutEvents call succeed.
			signInOutEventListener = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Intents with any other action are ignored.
		if (SIGNIN_INTENT_FILTER.equals(action)) {
			handleSignInIntent();
		} else if (SIGNOUT_INTENT_FILTER.equals(action)) {
			handleSignOutIntent();
		}
	}

	/**
	 * Register to SignIn/SignOut notifications.
	 */
	private void registerSignInSignOutReceiver(Context application) {
		LOGGER.debug("Register for SignIn/SignOut events");
		IntentFilter filter = new IntentFilter();
		filter.addAction(SIGNIN_INTENT_FILTER);
		filter.addAction(SIGNOUT_INTENT_FILTER);
		// Only senders holding the identity app's permission reach the receiver.
		application.registerReceiver(this, filter, "com.zalvidor.nsc.android.permission.SEND_CLIENT_RESPONSES", null);
	}

	/**
	 * Handle received SignIn intent.
	 */
	private void handleSignInIntent() {
		LOGGER.debug("SignIn event received");
		// If the listener has already been cleared by unregistering, the event is dropped.
		if (signInOutEventListener != null) {
			signInOutEventListener.onSignedIn();
		}
	}

	/**
	 * Handle received SignOut intent.
	 */
	private void handleSignOutIntent() {
		LOGGER.debug("SignOut event received");
		if (signInOutEventListener != null) {
			signInOutEventListener.onSignedOut();
		}
	}

}
