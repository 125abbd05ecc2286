/*
 * Keeps the device refresh token and per-scope access tokens in a single process-wide instance,
 * backed by a private SharedPreferences file. In that file the refresh token sits under
 * REFRESH_TOKEN and every other key is a scope. init must run first: it opens the preferences and
 * calls restoreTokens to load them into memory. The put methods update memory and then write
 * through, while the getters read memory only; all public methods are synchronized on the one
 * instance.
 */
package com.zalvidor.nsc.android.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvidor.nsc.android.identity.tools.ISLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenStorage {

    private static Logger LOGGER = LoggerFactory.getLogger(TokenStorage.class);
    private static final String TAG = "IdentityClient." + TokenStorage.class.getSimpleName();

    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance never
     * returns null.
     */
    private static final TokenStorage instance = new TokenStorage();

    /** Use this file to store application-specific preferences*/
    private static final String PREFERENCE_FILE_KEY = "com.zalvidor.identity.tokens";

    /** Key used for storing refresh token in SharedPreference */
    private static final String REFRESH_TOKEN = "REFRESH_TOKEN";

    /**
     * HashMap with scope as key and serialized scoped access token as value <br>
     */
    private static final Map<String, String> tokenMap = new HashMap<String, String>();
    /**
     * Stays null until init runs. The flush and restore methods only log an error when it is null,
     * so puts made before init exist in memory only.
     */
    private SharedPreferences sharedPreferences = null;
    private String refreshToken = "";
    /**
     * Set true only by restoreTokens when preferences exist. clearLoginData leaves it true, so a
     * later init does not reload.
     */
    private boolean initialized = false;

    private TokenStorage() {}

    public static TokenStorage getInstance() {
        return instance;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Once a restore has succeeded, later calls do nothing and their context is ignored.
     */
    public synchronized void init(Context context) throws ReturnCodes.ReturnCode {
        if (!isInitialized()) {
            sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
            restoreTokens();
        }
    }

    public synchronized String getRefreshToken() {
        return refreshToken;
    }

    public synchronized void putRefreshToken(String refreshToken) throws ReturnCodes.ReturnCode {
        // TextUtils.isEmpty rejects both null and "", so an empty value cannot overwrite the
        // stored token; the method only logs.
        if (TextUtils.isEmpty(refreshToken)) {
            ISLogger.e(TAG, "putRefreshToken(): provided token is null");
        } else {
            TokenStorage.this.refreshToken = refreshToken;
            LOGGER.debug("Encrypted refresh token: " + ISLogger.sensitiveData(TokenStorage.this.refreshToken));
            flushRefreshToken(refreshToken);
        }
    }

    /**
     * Returns null when the scope is null, empty or absent from memory; otherwise it deserializes
     * the stored string on every call.
     */
    public synchronized ServerResponse.Token getAppToken(String scope) throws ReturnCodes.ReturnCode {
        ServerResponse.Token token = null;
        if (TextUtils.isEmpty(scope)) {
            ISLogger.e(TAG, "getAppToken(): provided scope is null or empty");
        } else if (tokenMap.containsKey(scope)) {
            token = ServerResponse.Token.deserialize(tokenMap.get(scope));
        } else {
            LOGGER.error("getAppToken(): tokenMap doesn't contain key: " + scope);
        }
        return token;
    }

    public synchronized void putAppToken(String scope, ServerResponse.Token token) throws ReturnCodes.ReturnCode {
        if (TextUtils.isEmpty(scope)) {
            ISLogger.e(TAG, "putAppToken(): provided scope is null or empty");
        } else if (token == null) {
            ISLogger.e(TAG, "putAppToken(): provided token is null");
        } else {
            LOGGER.debug("putAppToken(): putting [" + scope + ": " + ISLogger.sensitiveData(token.toString()) + "]");
            // Memory is updated before the write-through, so the token can be read at once even
            // when the preferences are not open yet.
            tokenMap.put(scope, token.serialize());
            flushAppToken(scope, token);
        }
    }

    private synchronized void flushRefreshToken(String refreshToken) {
        if (sharedPreferences != null) {
            // apply() writes in the background and reports no result; the refresh-token timestamp
            // in SettingsStorage is set right after.
            sharedPreferences.edit().putString(REFRESH_TOKEN, refreshToken).apply();
            SettingsStorage.getInstance().setRefreshTokenTimestamp();
        } else {
            ISLogger.e(TAG, "flushRefreshToken(): sharedPreferences is null");
        }
    }

    private synchronized void flushAppToken(String scope, ServerResponse.Token token) throws ReturnCodes.ReturnCode {
        if (sharedPreferences != null) {
            String encryptedJson = token.serialize(); // Encrypting in serialize
            sharedPreferences.edit().putString(scope, encryptedJson).apply();
        } else {
            ISLogger.e(TAG, "flushAppToken(): sharedPreferences is null");
        }
    }

    public synchronized void restoreTokens() throws ReturnCodes.ReturnCode {
        if (sharedPreferences != null) {
            // Restore refresh token first
            refreshToken = sharedPreferences.getString(REFRESH_TOKEN, "");

            // Restore app tokens; expired ones are dropped except for the "napps" scope
            Map<String, ?> map = sharedPreferences.getAll();
            // Every key other than REFRESH_TOKEN is read as a scope holding a serialized Token
            // string. Each value is deserialized only to test isExpired, and the original string
            // is what goes into tokenMap.
            Set<String> scopes = map.keySet();
            scopes.remove(REFRESH_TOKEN);
            for (String scope : scopes) {
                String tokenStr = (String) map.get(scope);
                ServerResponse.Token token = ServerResponse.Token.deserialize(tokenStr);
                if (!token.isExpired() || scope.equals("napps")) {
                    tokenMap.put(scope, tokenStr);
                    LOGGER.debug("restoreTokens(): putting [" + scope + ": " + ISLogger.sensitiveData(token.toString()) + "]");
                }
            }

            // tokenMap is not cleared first, so restoring merges the stored tokens over any
            // in-memory entries with the same scope.
            initialized = true;
        } else {
            ISLogger.e(TAG, "restoreTokens(): sharedPreferences is null");
            initialized = false;
        }
    }

    public synchronized void clearLoginData() {
        tokenMap.clear();
        refreshToken = "";
        if (sharedPreferences != null) {
            // commit() writes synchronously and returns whether it succeeded, so a failed clear
            // can be logged; memory has already been emptied either way.
            boolean cleared = sharedPreferences.edit().clear().commit();
            if (!cleared) ISLogger.e(TAG, "clearLoginData(): Token storage wasn't cleared");
        } else {
            ISLogger.e(TAG, "clearLoginData(): sharedPreferences is null");
        }
    }

}
