package com.zalvidor.nsc.auth.token;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jose4j.jwt.JwtClaims;
import org.jose4j.jwt.consumer.JwtConsumer;
import org.jose4j.jwt.consumer.JwtConsumerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Not thread-safe implementation of single sign on token request.
 * 
 */
public class SSOAuthenticator extends BroadcastReceiver implements Authenticator {

	private static final String TOKEN_SERVICE_NAME = "com.zalvidor.nsc.android.identity.TokenService";
	private static final String TOKEN_RESPONSE_INTENT_FILTER = "com.zalvidor.nsc.android.identity.TOKEN_RESPONSE";
	private static final String IDM_INIT_FAILED_INTENT_FILTER = "com.zalvidor.nsc.android.identity.IDM_INIT_FAILED";
	private static final String TOKEN_REQUEST = "com.zalvidor.nsc.android.identity.TOKEN_REQUEST";
	private static final String PACKAGE_NAME = "com.zalvidor.nsc.android";
	private static final String DEFAULT_CREDENTIALS = "default";
	private static final String PACKAGE = "package";
	private static final String SCOPE = "scope";
	private static final String TOKEN = "token";
	private static final String RET_CODE = "retcode";
	private static final String MESSAGE = "message";
	private static final String CREDENTIALS = "credentials";
	private static final String RET_CODE_SUCCESS = "0000";
	private static final String TOKEN_SCOPE_DELIMITER = " ";

	private static final Logger LOGGER = LoggerFactory.getLogger(SSOAuthenticator.class);

	private TokenListener tokenResponseListener;
	private List<String> requestedTokenScopes = new ArrayList<String>();

	private final JwtConsumer jwtConsumer = new JwtConsumerBuilder().setSkipAllValidators().setDisableRequireSignature()
			.setSkipSignatureVerification().build();

	private static final String SCOPE_LOCATION_WATCH = "msi_unsapi_location.watch";
	private static final String SCOPE_PRESENCE_WATCH = "msi_unsapi_presence.watch";
	private static final String SCOPE_SIP_PRESENCE = "msi_uns.register";
	private static final String SCOPE_LOCATION_REPORTING = "msi_uns.register";

	/**
	 * This method constructs a string with the scopes required for presence and location watchers on the NSC
	 * application. Use this scope when requesting a JWT token from {@link SSOAuthenticator#requestToken} that will be
	 * used for Start/Stop watchers on the NSC application.
	 * 
	 * @return A concatenated string with all scopes needed to register watchers on the NSC application.
	 */
	public static String scopeForWatcher() {
		return String.format("%s %s", SCOPE_PRESENCE_WATCH, SCOPE_LOCATION_WATCH);

	}

	/**
	 * This method constructs a string with the scopes required to get the location of a third party device.
	 * 
	 * @return A string with the minimum scopes needed to get the network location of a third party device.
	 */
	public static String scopeForLocation() {
		return SCOPE_LOCATION_REPORTING;
	}

	/**
	 * This method constructs a string with the scopes required to get the list of available CSs and its presence.
	 * 
	 * @return A string with the minimum scopes needed to get the list of available CSs and its presence.
	 */
	public static String scopeForSipPresence() {
		return SCOPE_SIP_PRESENCE;
	}

	@Override
	public void requestToken(Context ctx, TokenListener listener, String scope) throws AuthenticationException {
		if (listener == null || scope == null) {
			throw new NullPointerException("Token listener or requested scope is null.");
		}

		if (tokenResponseListener != null) {
			throw new IllegalStateException("Token request in progress, drop previous token request first.");
		}
		Intent tokenIntent = getIntent(ctx, scope);
		if (!serviceExists(ctx, tokenIntent)) {
			throw new AuthenticationException(AuthenticationException.MSG_TOKEN_SERVICE_NOT_AVAILABLE);
		}

		tokenResponseListener = listener;
		requestedTokenScopes = new ArrayList<String>(Arrays.asList(scope.split(TOKEN_SCOPE_DELIMITER)));
		registerTokenReceiver(ctx.getApplicationContext());
		LOGGER.debug("Send token request intent.");
		ctx.startService(tokenIntent);
	}

	@Override
	public void dropTokenRequest(Context applicationContext) {
		// The receiver is always registered on the application context (see requestToken).
		unregisterFromTokenResponseIfRegistered(applicationContext.getApplicationContext());
		requestedTokenScopes.clear();
	}

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (TOKEN_RESPONSE_INTENT_FILTER.equals(action)) {
			handleTokenResponseIntentReceived(context, intent);
		} else if (IDM_INIT_FAILED_INTENT_FILTER.equals(action)) {
			handleIdmInitializationFailure(context, intent);
		} else {
			LOGGER.debug("Token response intent cannot be handled. " + intent.toString());
		}
	}

	/**
	 * Handle received token response intent.
	 * 
	 * @param context
	 * @param intent
	 */
	private void handleTokenResponseIntentReceived(Context context, Intent intent) {
		String retCode = intent.getStringExtra(RET_CODE);
		if (retCode == null) {
			LOGGER.error("Return code is null.");
		}
		if (RET_CODE_SUCCESS.equals(retCode)) {
			String receivedToken = intent.getStringExtra(TOKEN);
			if (receivedToken == null) {
				LOGGER.error("Received token is null.");
			} else if (isTokenScopeTheSameAsRequested(receivedToken)) {
				LOGGER.debug("Token response success.");
				tokenResponseListener.onTokenReceived(receivedToken);
				unregisterFromTokenResponseIfRegistered(context);
			}
		} else {
			String message = intent.getStringExtra(MESSAGE);
			LOGGER.error("Token response error. Error code=" + retCode + " reason=\n" + message);
			tokenResponseListener.onTokenRequestError(retCode, message);
			unregisterFromTokenResponseIfRegistered(context);
		}
	}

	/**
	 * Handle received IDM initialization failure intent.
	 * 
	 * @param context
	 * @param intent
	 */
	private void handleIdmInitializationFailure(Context context, Intent intent) {
		String retCode = intent.getStringExtra(RET_CODE);
		String message = intent.getStringExtra(MESSAGE);
		LOGGER.error("IDM initialization failed. Error code=" + retCode + " reason=\n" + message);
		tokenResponseListener.onTokenRequestError(retCode, message);
		unregisterFromTokenResponseIfRegistered(context);
	}

	private void unregisterFromTokenResponseIfRegistered(Context context) {
		if (tokenResponseListener != null) {
			LOGGER.debug("Unregister from token response.");
			context.unregisterReceiver(this);
			tokenResponseListener = null;
			requestedTokenScopes.clear();
		}
	}

	/**
	 * Check if token contains the same scopes as requested.
	 * 
	 * @param receivedToken
	 *            JWT token as string
	 * @return true if JWT claim scope values contains all scopes from scopes token was requested for
	 */
	private boolean isTokenScopeTheSameAsRequested(String receivedToken) {
		boolean matched = true;
		try {
			JwtClaims claims = jwtConsumer.process(receivedToken).getJwtClaims();
			List<String> receivedTokenScopes = claims.getStringListClaimValue("scope");
			if (receivedTokenScopes != null && !receivedTokenScopes.isEmpty()) {
				LOGGER.debug("Received token contains following scopes: " + receivedTokenScopes.toString());
				if (receivedTokenScopes.containsAll(requestedTokenScopes)) {
					LOGGER.debug(String.format("The token contains the scopes (%s) it was requested for.",
							requestedTokenScopes.toString()));
					return matched;
				}
			}
		}
		catch (Exception e) {
			LOGGER.debug("Cannot read the scopes from received token.", e);
		}
		LOGGER.debug(String.format("The token does not contain the scopes (%s) it was requested for.",
				requestedTokenScopes.toString()));
		return false;
	}

	/**
	 * Get a Intent to the token service.
	 * 
	 * @param context
	 *            application context
	 * @param scope
	 *            scope of the {@link SSOAuthenticator} token request
	 * @return Intent to the token service
	 */
	private Intent getIntent(final Context context, String scope) {

		Intent tokenRequest = new Intent(TOKEN_REQUEST);
		ComponentName cname = new ComponentName(PACKAGE_NAME, TOKEN_SERVICE_NAME);
		tokenRequest.setComponent(cname);
		tokenRequest.setPackage(PACKAGE_NAME);
		tokenRequest.putExtra(SCOPE, scope);
		tokenRequest.putExtra(PACKAGE, context.getPackageName());
		tokenRequest.putExtra(CREDENTIALS, DEFAULT_CREDENTIALS);

		return tokenRequest;
	}

	/**
	 * Register a {@link BroadcastReceiver} to receive the token intent.
	 * 
	 * @param ctx
	 */
	private void registerTokenReceiver(Context ctx) {
		LOGGER.debug("Register for SSO token response");
		IntentFilter filter = new IntentFilter();
		filter.addAction(TOKEN_RESPONSE_INTENT_FILTER);
		filter.addAction(IDM_INIT_FAILED_INTENT_FILTER);
		// Only senders holding the identity app's permission reach the receiver.
		ctx.registerReceiver(this, filter, "com.zalvidor.nsc.android.permission.SEND_CLIENT_RESPONSES", null);
	}

	/**
	 * Check whether the TokenService exists.
	 * 
	 * @param context
	 *            Android application context
	 * @param intent
	 *            Intent which will be sent to TokenService
	 * @return true if the TokenService exists
	 */
	private boolean serviceExists(Context context, Intent intent) {
		List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// There should be exactly one service
		return list.size() == 1;
	}

}
