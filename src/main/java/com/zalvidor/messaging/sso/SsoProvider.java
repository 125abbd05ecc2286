/*
 * Singleton that requests a scoped token from the inherited identity service, checks the decoded
 * token, and passes the outcome to three listener sets and to app broadcasts. getToken starts a
 * 30-second timeout task and then sends the request. tokenResponse, called by the identity layer
 * or by that timeout, stops the timer, clears the pending flag and branches on the return code. On
 * success the token's "sub" claim becomes the username, which is stored through DbSettingsProvider
 * before listeners are told. The settings and broadcast paths use mSettingsProvider and mContext,
 * which initialize(Context) sets; getInstance calls it.
 */
package com.zalvidor.messaging.sso;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.zalvidor.cs.internal.identity.controller.IdentityController;
import com.zalvidor.cs.internal.identity.interfaces.IIdentityClient;
import com.zalvidor.cs.internal.identity.model.LogoffResponse;
import com.zalvidor.cs.internal.identity.model.TokenRequest;
import com.zalvidor.cs.internal.identity.model.TokenResponse;
import com.zalvidor.cs.internal.identity.service.IdentityService;
import com.zalvidor.ns.common.settingsprovider.DbSettingsProvider;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SSO Provider class provides methods for starting the identity service, requesting a username and
 * token for XMPP authentication of the app, and providing the username, token, and SSO state to
 * any listeners.
 */
public class SsoProvider extends IdentityService implements IIdentityClient {
    /**
     * The timeout has a null token and code "1001". Because that code starts with "1",
     * tokenResponse sends it to onNetworkError.
     */
    public static final TokenResponse TOKEN_RESPONSE_WAITING_TIMEOUT = new TokenResponse(null, "Messaging Internal:token request timeout", "1001");
    public static final String USER_NAME = "common.UserName";
    public static final String EMPTY_TOKEN = "";
    public static final String IS_USER_LOG_ON_PREFS_KEY = "is_user_log_on";
    public static final String XMPP_IDM_LAST_KNOWN_USERNAME_PREFS_KEY = "xmpp.last.known.username";
    private static final String TOKEN_SCOPE_JSON_ATTRIBUTE = "scope";
    private static final String TOKEN_EXPIRATION_JSON_ATTRIBUTE = "exp";
    private static final String TOKEN_USERNAME_JSON_ATTRIBUTE = "sub";
    private static final String TOKEN_SCOPE_DELIMETER = " ";
    public static final String TOKEN_SCOPE_MESSAGING = "msi_unsapi_messaging";
    public static final String TOKEN_SCOPE_PRESENCE = "msi_unsapi_presence.watch";
    public static final String TOKEN_SCOPE_READ_MGM = "msi_unsapi_groupmgt.read";
    public static final String TOKEN_SCOPE_WRITE_MGM = "msi_unsapi_groupmgt.write";
    /**
     * 30,000 ms, the delay before the timeout task is scheduled to run.
     */
    public static final int TOKEN_MAX_WAIT_TIME = 1000 * 30;
    private final static Logger LOGGER = LoggerFactory.getLogger(SsoProvider.class);
    private static final ExecutorService TOKEN_RESPONSE_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Built eagerly, so the scopes and the request exist before any Context is supplied;
     * initialize runs later, from getInstance.
     */
    private final static SsoProvider sInstance = new SsoProvider();

    private TokenRequest tokenRequest;
    /**
     * The order of this array sets the slot each scope takes in the match table inside
     * validateTokenScopesMatchRequestedScopes.
     */
    private String[] TOKEN_SCOPES_ARRAY = {};

    /**
     * Copy-on-write sets let a listener add or remove listeners while a notification loop runs,
     * and a listener added twice is held once.
     */
    private final Set<TokenResponseListener> mTokenResponseListeners;
    private final Set<SsoStateListener> mSsoStateListeners;
    private final Set<SsoUsernameChangedListener> mSsoUsernameChangedListeners;

    private DbSettingsProvider mSettingsProvider;
    private Context mContext;
    /**
     * Set by getToken and cleared by tokenResponse, so only one request is in flight. The timeout
     * task also reads it to decide whether to fire.
     */
    private boolean mPendingTokenrequest;


    TokenWaitTimeoutAction tokenWaitTimeoutAction;
    FutureTask<Void> tokenWaitFutureTask;
    ScheduledExecutorService futureTaskExecutor;

    /**
     * Gets the singleton instance of this class.
     *
     * @param context The application context.
     * @return An instance of this class.
     */
    public static SsoProvider getInstance(Context context) {
        // Runs on every call; initialize compares the Context and re-initializes only when a
        // different object is passed.
        sInstance.initialize(context);
        return sInstance;
    }

    /**
     * Each scope is followed by the delimiter, so {"a","b"} gives "a b " with a trailing space.
     */
    private static String getTokenScopeStringFromArray(String[] tokenScopes){
        StringBuilder tokenScopesBuilder = new StringBuilder();
        for (int i = 0; i < tokenScopes.length; i++) {
            tokenScopesBuilder.append(tokenScopes[i])
                    .append(TOKEN_SCOPE_DELIMETER);
        }

        return tokenScopesBuilder.toString();
    }


    public TokenRequest getTokenRequest() {

        return tokenRequest;
    }

    private SsoProvider() {
        mTokenResponseListeners = new CopyOnWriteArraySet<>();
        mSsoStateListeners = new CopyOnWriteArraySet<>();
        mSsoUsernameChangedListeners = new CopyOnWriteArraySet<>();

        TOKEN_SCOPES_ARRAY = new String[]{TOKEN_SCOPE_READ_MGM, TOKEN_SCOPE_WRITE_MGM, TOKEN_SCOPE_MESSAGING, TOKEN_SCOPE_PRESENCE};
        // The request's scope string lists all four scopes in array order, space-separated with a
        // trailing space; "default" is passed through as is.
        tokenRequest = new TokenRequest(getTokenScopeStringFromArray(TOKEN_SCOPES_ARRAY), "default");

        mPendingTokenrequest = false;

        tokenWaitTimeoutAction = new TokenWaitTimeoutAction(this);
        // This first task is never scheduled; it only gives getToken something to cancel on its
        // first call.
        tokenWaitFutureTask = new FutureTask<>(tokenWaitTimeoutAction);
        futureTaskExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Not supported; use {@link #initialize(Context)} instead.
     *
     * @param context Context of the calling application.
     * @param client  IIdentityClient.
     */
    @Override
    public synchronized void initialize(Context context, IIdentityClient client) {
        // Callers must use initialize(Context), which always registers this singleton as the
        // client.
        throw new UnsupportedOperationException();
    }

    /**
     * Initializes the SSO Provider. Remembers the app's context.
     *
     * @param context The application context.
     */
    public synchronized void initialize(Context context) {

        LOGGER.debug("attempt to initialize SSO Provider and IDM. isInitialized?" + isInitialized());
        // Reference comparison: any different Context object, even for the same app, triggers the
        // inherited uninitialize before the isInitialized check.
        if (mContext != context) {
            LOGGER.debug("context has changed. Uninitializing SSO Provider");
            uninitialize();
        }

        if (!isInitialized()) {

            // Passing sInstance makes this object receive tokenResponse, logOffResponse, loggedOn
            // and loggedOff callbacks.
            super.initialize(context, sInstance);
            mContext = context;
            mSettingsProvider = DbSettingsProvider.getInstance(mContext);
        }
        LOGGER.debug("SSO Provider initialize method finished. isInitialized? " + isInitialized());
    }


    /**
     * Requests a token.
     */
    public synchronized void getToken() {
        // A call made while a request is pending does nothing: no second request is sent and the
        // timer is not restarted.
        if (!mPendingTokenrequest) {

            mPendingTokenrequest = true;
            // Cancels any earlier timer before a fresh FutureTask is made, because a FutureTask
            // can run only once.
            tokenWaitFutureTask.cancel(true);
            tokenWaitFutureTask = new FutureTask<>(tokenWaitTimeoutAction);
            futureTaskExecutor.schedule(tokenWaitFutureTask, TOKEN_MAX_WAIT_TIME, TimeUnit.MILLISECONDS);
            // The timer is scheduled before the request goes out, so even an immediate response
            // finds a task to cancel.
            tokenRequest(getTokenRequest());
        }
    }

    /**
     * Notification from the ID Client layer when a token response has been received.
     * We first will ensure the response contains a valid token. If so, we will extract the
     * username from the token and notify anyone listening. Otherwise, we will notify
     * listeners of an error depending on the error code received.
     */
    @Override
    public synchronized void tokenResponse(TokenResponse tokenResponse) {
        LOGGER.debug("SsoProvider tokenResponse: " + tokenResponse.getMessage() + "; CODE: " + tokenResponse.getRetcode());

        tokenWaitFutureTask.cancel(true);
        mPendingTokenrequest = false;

        // Branch order matters. Code "0000" with an empty token fails this test, matches none of
        // "0004", "1…" or "4…", and lands in the empty-token branch, so listeners get
        // onLogOffResponse.
        if (tokenResponse.getRetcode().equals("0000") && !TextUtils.isEmpty(tokenResponse.getToken())) {

            // A scope mismatch is only logged; no listener is called, although the pending flag is
            // already cleared.
            if (!validateTokenScopes(tokenResponse)) {
                LOGGER.debug("received token with different scopes than requested");
            } else {
                onTokenResponseSuccess(tokenResponse);
            }

        } else if (tokenResponse.getRetcode().equals("0004")) {
            for (TokenResponseListener listener : mTokenResponseListeners) {
                listener.onNotConfigured();
            }
        } else if (tokenResponse.getRetcode().startsWith("1")) { //network error
            for (TokenResponseListener listener : mTokenResponseListeners) {
                listener.onNetworkError();
            }
        } else if (tokenResponse.getRetcode().startsWith("4")) { //authorization error
            for (TokenResponseListener listener : mTokenResponseListeners) {
                listener.onAuthError();
            }
        } else if (TextUtils.isEmpty(tokenResponse.getToken())) {
            for (TokenResponseListener listener : mTokenResponseListeners) {
                listener.onLogOffResponse();
            }
        } else {
            // A non-empty token with an unrecognized code is reported as an auth error.
            for (TokenResponseListener listener : mTokenResponseListeners) {
                listener.onAuthError();
            }
        }
    }


    /**
     * The decoded token's "exp" claim is read as seconds and multiplied by 1000 for Date; for
     * example exp = 60 gives a Date one minute after the epoch. The method returns "" for a null
     * response or empty decoded data, and a fixed message when parsing fails.
     */
    public String getTokenExpirationDate(TokenResponse tokenResponse) {
        if (tokenResponse == null) {
            LOGGER.error("tokenResponse is null");
            return "";
        }

        String decodedToken = IdentityController.decodeData(tokenResponse.getToken());

        if (decodedToken == null || decodedToken.isEmpty()) {
            LOGGER.error("decodedToken is null or empty");
            return "";
        }

        JsonParser parser = new JsonParser();
        JsonObject jo;
        long seconds = 0L;

        try {
            jo = parser.parse(decodedToken).getAsJsonObject();
            seconds = jo.get(TOKEN_EXPIRATION_JSON_ATTRIBUTE).getAsLong();
        } catch (JsonParseException jpe) {
            LOGGER.error("token parsing failed, cannot extract tokens", jpe);
            return ("cannot retrieve, token parsing failed");
        }

        // seconds to millis
        return (new Date(seconds * 1000)).toString();
    }


    /**
     * Decodes and parses the token, then takes "scope" only if it is a JSON array. A missing or
     * non-array scope becomes null, and the matcher then rejects it.
     */
    private boolean validateTokenScopes(TokenResponse tokenResponse) {

        String decodedToken = IdentityController.decodeData(tokenResponse.getToken());

        JsonParser parser = new JsonParser();
        JsonObject jo;
        JsonArray ja;

        try {
            jo = parser.parse(decodedToken).getAsJsonObject();
            JsonElement scopes = jo.get(TOKEN_SCOPE_JSON_ATTRIBUTE);
            ja = (scopes != null && scopes.isJsonArray()) ? scopes.getAsJsonArray() : null;
        } catch (JsonParseException jpe) {
            LOGGER.debug("token parsing failed, cannot extract tokens", jpe);
            return false;
        }

        return validateTokenScopesMatchRequestedScopes(ja);

    }

    /**
     * Passes only if the token has exactly as many scopes as were requested and every requested
     * scope appears, ignoring case. For example, four entries with "msi_unsapi_messaging" listed
     * twice and the presence scope absent pass the size check, but one slot stays false, so the
     * result is false.
     */
    private boolean validateTokenScopesMatchRequestedScopes(JsonArray ja) {
        if (ja == null) {
            LOGGER.debug("token contains no scopes");
            return false;
        }

        if (ja.size() != TOKEN_SCOPES_ARRAY.length) {
            LOGGER.debug("token contains different number of scopes than requested");
            return false;
        }
        boolean[] matchingArray = new boolean[TOKEN_SCOPES_ARRAY.length];
        Arrays.fill(matchingArray, Boolean.FALSE);
        Iterator<JsonElement> iterator = ja.iterator();

        while (iterator.hasNext()) {
            JsonElement element = iterator.next();
            String elementAsString = element.getAsString();

            int index = getScopePositionInScopesIgnoreCase(TOKEN_SCOPES_ARRAY, elementAsString);
            // A scope with no match returns -1 and is skipped, so unknown scopes fill no slot.
            if (0 <= index && (index < matchingArray.length)) {
                matchingArray[index] = true;
            }
        }

        boolean scopesMatch = true;
        // Keeps looping after the first miss so that every missing scope is logged.
        for (int i = 0; i < matchingArray.length; i++) {
            if (!matchingArray[i]) {
                LOGGER.debug("requested scope not present in token response:" + TOKEN_SCOPES_ARRAY[i]);
                scopesMatch = false;
            }
        }
        return scopesMatch;
    }

    /**
     * Returns the index of the first case-insensitive match, or -1 when nothing matches.
     */
    private int getScopePositionInScopesIgnoreCase(String[] tokenScopesArray, String scopeString) {
        int result = -1;
        for (int i = 0; i < tokenScopesArray.length; i++) {
            if (tokenScopesArray[i].equalsIgnoreCase(scopeString)) {
                return i;
            }
        }
        return result;
    }

    /**
     * updateUsername must run before updateUserPreferencesValue: it compares against the stored
     * last-known name, which the second call overwrites. In the other order, a user change would
     * never be seen.
     */
    private void onTokenResponseSuccess(TokenResponse tokenResponse) {
        String username = getUsernameFromToken(tokenResponse);
        updateUsername(username);
        updateUserPreferencesValue(username);
        logTokenExpirationDateAndUser(tokenResponse, username);
        for (TokenResponseListener listener : mTokenResponseListeners) {
            listener.onTokenReceived(username, tokenResponse.getToken());
        }
        notifyLoggedOn(username);
    }

    private void logTokenExpirationDateAndUser(TokenResponse tokenResponse, String username) {
        String expirationDateStr = getTokenExpirationDate(tokenResponse);

        LOGGER.info("onTokenResponseSuccess expirationDate = " + expirationDateStr + " user = " + username);
    }

    /**
     * Any failure, such as bad decoding, bad JSON or a missing "sub", gives "". Then the
     * username-change and preference steps are skipped, but listeners still get "" with the token.
     */
    private String getUsernameFromToken(TokenResponse tokenResponse) {
        try {
            String token = IdentityController.decodeData(tokenResponse.getToken());
            JsonParser parser = new JsonParser();
            JsonObject jo = parser.parse(token).getAsJsonObject();
            String username = jo.get(TOKEN_USERNAME_JSON_ATTRIBUTE).getAsString();
            return username.trim();
        } catch (Exception e) {
            LOGGER.error("Unable to extract username from token!", e);
            return "";
        }
    }

    public synchronized boolean isPendingTokenRequest() {
        return mPendingTokenrequest;
    }

    /**
     * Returns whatever the settings store holds; loggedOff sets this value to "".
     */
    public synchronized String getLastKnownUsername(){
        return mSettingsProvider.read(XMPP_IDM_LAST_KNOWN_USERNAME_PREFS_KEY);
    }


    private synchronized void updateUsername(String currentUserNameInToken) {
        LOGGER.debug("updateUsername. Current username = "+currentUserNameInToken+". Last known username = "+getLastKnownUsername());

        // An empty name is ignored, and names differing only in case count as the same user.
        if(!TextUtils.isEmpty(currentUserNameInToken) && !currentUserNameInToken.equalsIgnoreCase(getLastKnownUsername())){
            Set<SsoUsernameChangedListener> listenersToRemove = new HashSet<SsoUsernameChangedListener>();

            for (SsoUsernameChangedListener listener : mSsoUsernameChangedListeners) {
                // A listener that returns true is one-shot and is unregistered after this change.
                if(listener.onUserChanged(currentUserNameInToken)){
                    listenersToRemove.add(listener);
                }
            }

            // Removals are gathered first and applied after the notification loop finishes.
            for (SsoUsernameChangedListener listener : listenersToRemove) {
                mSsoUsernameChangedListeners.remove(listener);
            }
            mContext.sendBroadcast(new Intent("com.zalvidor.messagingapi.USER_CHANGED"));
        }
    }

    /**
     * The stored name is rewritten only when it differs, ignoring case. The logged-on flag is set
     * to "true" whenever the name is non-empty.
     */
    private void updateUserPreferencesValue(String usernameInToken) {
        if (!TextUtils.isEmpty(usernameInToken)) {

            if (!usernameInToken.equalsIgnoreCase(getLastKnownUsername())) {
                mSettingsProvider.write(XMPP_IDM_LAST_KNOWN_USERNAME_PREFS_KEY, usernameInToken);
            }

            String isUserLoggedOn = mSettingsProvider.read(IS_USER_LOG_ON_PREFS_KEY);
            // Boolean.parseBoolean returns false for null, so a missing key is also written as
            // "true".
            if (!Boolean.parseBoolean(isUserLoggedOn)) {
                mSettingsProvider.write(IS_USER_LOG_ON_PREFS_KEY, Boolean.toString(true));
            }
        }
    }


    /**
     * Notification from the ID Client layer when a logout response has been received.
     * We process them by notifying listeners of them.
     */
    @Override
    public synchronized void logOffResponse(LogoffResponse logoffResponse) {
        LOGGER.debug("logOffResponse");
        for (TokenResponseListener listener : mTokenResponseListeners) {
            listener.onLogOffResponse();
        }
    }

    /**
     * Notification from the ID Client layer that the user has logged on.
     * We process these notifications by notifying listeners.
     */
    @Override
    public synchronized void loggedOn() {
        // Uses the stored USER_NAME setting, not a token; when it is empty, nothing is written or
        // notified.
        String username = mSettingsProvider.read(USER_NAME);
        if (!TextUtils.isEmpty(username)) {
            mSettingsProvider.write(IS_USER_LOG_ON_PREFS_KEY, Boolean.toString(true));
            notifyLoggedOn(username);
        }
    }

    /**
     * Shared by token success and loggedOn. State listeners are called first, then the logged-on
     * broadcast is sent.
     */
    private void notifyLoggedOn(String username) {
        LOGGER.debug("loggedOn");
        for (SsoStateListener listener : mSsoStateListeners) {
            listener.onLogOn(username);
        }
        mContext.sendBroadcast(new Intent("com.zalvidor.messagingapi.USER_LOGGED_ON"));
    }

    /**
     * Notification from the ID Client layer that the user has logged off.
     * We process these notifications by notifying listeners.
     */
    @Override
    public synchronized void loggedOff() {
        LOGGER.debug("loggedOff");

        // Clearing the last-known name means the next non-empty token username always differs from
        // it, so username-change listeners fire after any log-off.
        mSettingsProvider.write(IS_USER_LOG_ON_PREFS_KEY, Boolean.toString(false));
        mSettingsProvider.write(XMPP_IDM_LAST_KNOWN_USERNAME_PREFS_KEY, "");

        for (SsoStateListener listener : mSsoStateListeners) {
            listener.onLogOff();
        }
        mContext.sendBroadcast(new Intent("com.zalvidor.messagingapi.USER_LOGGED_OFF"));
    }

    public synchronized void addTokenResponseListener(TokenResponseListener listener) {
        mTokenResponseListeners.add(listener);
    }

    public synchronized void removeTokenResponseListener(TokenResponseListener listener) {
        mTokenResponseListeners.remove(listener);
    }

    public synchronized void addSsoStateListener(SsoStateListener listener) {
        mSsoStateListeners.add(listener);
    }

    public synchronized void removeSsoStateListener(SsoStateListener listener) {
        mSsoStateListeners.remove(listener);
    }

    public synchronized void addSsoUsernameChangedListener(SsoUsernameChangedListener listener) {
        mSsoUsernameChangedListeners.add(listener);
    }

    public synchronized void removeSsoUsernameChangedListener(SsoUsernameChangedListener listener) {
        mSsoUsernameChangedListeners.remove(listener);
    }


    /**
     * Static, and holds the provider only through a WeakReference, so the scheduled task does not
     * keep the provider reachable.
     */
    private static class TokenWaitTimeoutAction implements Callable<Void> {


        WeakReference<SsoProvider> providerRef;


        @Override
        public Void call() throws Exception {
            SsoProvider provider = providerRef.get();
            // If a real response already arrived, the pending flag is false and the timeout does
            // nothing.
            if (provider != null && provider.isPendingTokenRequest()) {

                // Sends the "1001" timeout through the normal routing, which ends in
                // onNetworkError.
                provider.tokenResponse(TOKEN_RESPONSE_WAITING_TIMEOUT);
            }
            return null;
        }

        public TokenWaitTimeoutAction(SsoProvider provider) {

            this.providerRef = new WeakReference<>(provider);
        }
    }

}
