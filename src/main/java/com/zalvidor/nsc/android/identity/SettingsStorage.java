/*
 * Keeps identity settings (refresh-token timestamp, user names, credentials, server scheme,
 * address and port, help desk phone) in one lazily created instance backed by a
 * DbSettingsProvider. init(Context) must run before the accessors. Until then most of them throw
 * IllegalStateException, while getIdmServerUrl instead returns an empty string. Every instance
 * method is synchronized on the single instance, so reads and writes from different threads happen
 * one at a time. The static getFormattedRefreshTokenTimestamp goes through getInstance, so it also
 * depends on init having run.
 */
package com.zalvidor.nsc.android.identity;

import android.content.Context;
import android.text.TextUtils;

import com.zalvidor.ns.common.settingsprovider.DbSettingsProvider;
import com.zalvidor.ns.common.settingsprovider.SettingsProvider;
import com.zalvidor.nsc.android.identity.tools.ISLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SettingsStorage {

    /**
     * Settings key of the refresh token timestamp
     */
    private static final String REFRESH_TOKEN_TIMESTAMP = "REFRESH_TOKEN_TIMESTAMP";

    private static final String TAG = "IdentityClient." + SettingsStorage.class.getSimpleName();
    /**
     * The two prefixes and the delimiter are joined in getIdmServerUrl as scheme, then address,
     * then ":", then port.
     */
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    private static final String HOSTNAME_PORT_DELIM = ":";

    /**
     * Only the exact string "1" selects https; any other non-empty value, such as "0" or "true",
     * yields http.
     */
    private static final String IS_HTTPS_VALUE = "1";
    private static final String HELP_PHONE = "common.HelpDeskPhone";
    private static final String USER_NAME = "common.UserName";
    private static final String KEY_IDENTITY_IS_HTTPS = "identity.IsHttps";
    private static final String KEY_IDENTITY_SERVER_ADDRESS = "identity.IdmServerAddress";
    private static final String KEY_IDENTITY_SERVER_PORT = "identity.ServerPort";
    private static final String KEY_IMOD_USER = "identity.ImodUser";
    private static final String KEY_IMOD_PASSWORD = "identity.ImodPassword";


    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static SettingsStorage instance = null;

    /**
     * Stays null until init runs; each accessor checks it before reading or writing.
     */
    private SettingsProvider settingsProvider = null;

    /**
     * Makes init effective only once, so later calls with a different Context keep the first
     * provider.
     */
    private boolean isInitialized = false;

    private SettingsStorage() {

    }

    /**
     * Synchronized on the class so that two threads calling this at the same time cannot create
     * two instances.
     */
    public static synchronized SettingsStorage getInstance() {
        if (instance == null) {
            instance = new SettingsStorage();
        }
        return instance;
    }

    /**
     * Uses a month/day/year pattern with a 12-hour clock and an am/pm marker, then lowercases the
     * result so "PM" becomes "pm". If no timestamp was ever stored, the value is 0, so this
     * formats the epoch in the device's default time zone.
     */
    public static String getFormattedRefreshTokenTimestamp() {
        Long refreshTokenTimestampMs = getInstance().getRefreshTokenTimestamp();
        Date date = new Date(refreshTokenTimestampMs);
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mmaaa", Locale.US);
        dateTimeFormat.setTimeZone(TimeZone.getDefault());
        String formattedTimestamp = dateTimeFormat.format(date);
        return formattedTimestamp.toLowerCase();
    }

    public synchronized void init(Context context) {
        if (!isInitialized) {
            settingsProvider = DbSettingsProvider.getInstance(context);
            isInitialized = true;
        }
    }

    public synchronized Long getRefreshTokenTimestamp() {
        if (settingsProvider == null) {
            throw new IllegalStateException(" tokensSharedPreferences is null");
        }
        String refreshToken = settingsProvider.read(REFRESH_TOKEN_TIMESTAMP);
        // A missing or empty stored value is treated as 0; a stored value that is not numeric
        // makes Long.valueOf throw NumberFormatException.
        if (TextUtils.isEmpty(refreshToken))
            refreshToken = "0";
        return Long.valueOf(refreshToken);
    }

    public synchronized void setRefreshTokenTimestamp() {
        if (settingsProvider == null) {
            throw new IllegalStateException("setRefreshTokenTimestamp(): sharedPreferences is null");
        }
        // Always records the current time, not a value from the caller; it is stored as a decimal
        // string, which getRefreshTokenTimestamp parses back into a Long.
        long timestamp = System.currentTimeMillis();
        ISLogger.v(TAG, " setRefreshTokenTimestamp = " + timestamp);
        settingsProvider.write(REFRESH_TOKEN_TIMESTAMP, String.valueOf(timestamp));
    }

    public synchronized void storeUserName(String userName) {
        if (settingsProvider == null) {
            throw new IllegalStateException(" tokensSharedPreferences is null");
        }
        ISLogger.v(TAG, " userName = " + userName);
        settingsProvider.write(USER_NAME, userName);
    }

    public synchronized String getUserName() {
        if (settingsProvider == null) {
            throw new IllegalStateException(" tokensSharedPreferences is null");
        }
        String userName = settingsProvider.read(USER_NAME);
        ISLogger.v(TAG, " getUserName = " + userName);
        return userName;
    }


    public synchronized String getImodUserName() {
        if (settingsProvider == null) {
            throw new IllegalStateException(" tokensSharedPreferences is null");
        }
        String userName = settingsProvider.read(KEY_IMOD_USER);
        ISLogger.v(TAG, " getImodUserName = " + userName);
        return userName;
    }

    public synchronized String getImodPassword() {
        if (settingsProvider == null) {
            throw new IllegalStateException(" tokensSharedPreferences is null");
        }
        String password = settingsProvider.read(KEY_IMOD_PASSWORD);
        ISLogger.v(TAG, " getImodPassword");
        return password;
    }


    /**
     * Returns an URL of the server to send requests to
     *
     * @return a URL of the server to send requests to
     */
    public synchronized String getIdmServerUrl() {

        String serverUrl = "";

        // Unlike the other accessors, a missing provider is not an exception here; the method logs
        // it and returns the empty string.
        if (settingsProvider != null) {

            String isHttps = settingsProvider.read(KEY_IDENTITY_IS_HTTPS);
            String serverAddress = settingsProvider.read(KEY_IDENTITY_SERVER_ADDRESS);
            String port = settingsProvider.read(KEY_IDENTITY_SERVER_PORT);

            ISLogger.e(TAG, "IsHttps: " + isHttps + ", server address: " + serverAddress + ", port: " + port);

            // If any one of the three settings is null or empty, no partial URL is built and the
            // result stays "".
            if (TextUtils.isEmpty(isHttps) || TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(port)) {
                ISLogger.e(TAG, "getIdmServerUrl(): Found parameter with value either empty value or null");
            } else {
                StringBuilder urlBuilder = new StringBuilder();
                // For example, isHttps "1" with port "8443" gives the https prefix, then the
                // address, then ":8443"; the port is always appended, even when it matches the
                // scheme's default.
                if (isHttps.equals(IS_HTTPS_VALUE)) { // Prefix the https-based authentication server
                    urlBuilder.append(HTTPS_PREFIX);
                } else { // Prefix the http-based authentication server
                    urlBuilder.append(HTTP_PREFIX);
                }
                urlBuilder.append(serverAddress);
                urlBuilder.append(HOSTNAME_PORT_DELIM);
                urlBuilder.append(port);
                serverUrl = urlBuilder.toString();
            }
        } else {
            ISLogger.e(TAG, "getIdmServerUrl(): sharedPreferences is null");
        }
        return serverUrl;
    }

    /**
     * @return the address of the identity server, as stored
     */
    public synchronized String getIdmServerAddress() {
        if (settingsProvider == null) {
            throw new IllegalStateException("getIdmServerAddress(): sharedPreferences is null");
        }
        return settingsProvider.read(KEY_IDENTITY_SERVER_ADDRESS);
    }

    /**
     * Stores the address of the identity server
     *
     * @param serverAddress the server address
     */
    public synchronized void setIdmServerAddress(String serverAddress) {
        if (settingsProvider == null) {
            throw new IllegalStateException("storeUserName(): tokensSharedPreferences is null");
        }
        settingsProvider.write(KEY_IDENTITY_SERVER_ADDRESS, serverAddress);
    }

    /**
     * @return the help desk phone number, or an empty string if it isn't set
     */
    public synchronized String getHelpDeskPhone() {
        String helpDeskPhone = null;
        if (settingsProvider == null) {
            throw new IllegalStateException("getIdmServerUrl(): sharedPreferences is null");
        } else {

            helpDeskPhone = settingsProvider.read(HELP_PHONE);
            // Null and empty reads are both turned into "", so callers of this method never
            // receive null.
            if (TextUtils.isEmpty(helpDeskPhone)) {
                ISLogger.e(TAG, "getIdmServerUrl(): Server address is empty!");
                helpDeskPhone = "";
            }
        }
        return helpDeskPhone;
    }


}
