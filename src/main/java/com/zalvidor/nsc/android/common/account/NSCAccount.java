/*
 * Answers whether the device holds any Android system account of the AUTHENTICATOR_TYPE, via a
 * static AccountManager query; no instances are made.
 */
package com.zalvidor.nsc.android.common.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Provides API for Android system account
 * 
 */
public class NSCAccount {
	
	public final static String AUTHENTICATOR_TYPE = "com.zalvidor.ns";
	public final static String ACTION_NSC_SETTINGS = "ACTION_NSC_SETTINGS";
	public final static String ACTION_VIEW_NSC_ACCOUNT = "ACTION_VIEW_NSC_ACCOUNT";
	
	private NSCAccount() {
	}
	
	/**
	 * Any count above zero gives true, so one account or several count alike.
	 */
	public static boolean isAccountCreated(final Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(AUTHENTICATOR_TYPE);
		return accounts.length > 0;
	}
}
