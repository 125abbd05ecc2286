/*
 * Reads individual settings values from a shared settings content provider and exposes them as
 * typed results. Each getter queries one URI under SettingsContract.URI_ALL_SETTINGS_VALUES and
 * takes the "value" column of the first row, or falls back to a default when the cursor is null or
 * has no rows. getOwnUserAddress combines the log-on flag, username and domain into a
 * "pres:user@domain" address. A registered observer re-reads the username whenever its URI changes
 * and hands the new value to a listener.
 */
package com.zalvidor.messaging.sso;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.ns.common.settingsprovider.SettingsContract;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrossProcessSsoProviderHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(CrossProcessSsoProviderHelper.class);

    /**
     * These strings are matched by getBoolean before it falls back to Boolean.valueOf, so stored
     * values of "1"/"0" and "true"/"false" both parse.
     */
    private static final String TRUE = "1";
    private static final String FALSE = "0";
    public static final String CONFIGURATION_USER_DOMAIN_PREFS_KEY = "common.DomainName";

    private static final Uri LAST_KNOWN_USERNAME_URI =
            Uri.withAppendedPath(SettingsContract.URI_ALL_SETTINGS_VALUES, "xmpp.last.known.username");

    private static final Uri OWN_USER_DOMAIN_URI =
            Uri.withAppendedPath(SettingsContract.URI_ALL_SETTINGS_VALUES, CONFIGURATION_USER_DOMAIN_PREFS_KEY);

    private static final Uri MESSAGING_SERVICE_SWITCH_STATUS =
            Uri.withAppendedPath(SettingsContract.URI_ALL_SETTINGS_VALUES, "messaging.IsEnabled");

    private static final Uri IS_LOG_ON_URI =
            Uri.withAppendedPath(SettingsContract.URI_ALL_SETTINGS_VALUES, "is_user_log_on");

    /**
     * Get the user name obtained from the user logged in
     *
     * @param context - application context
     * @return - username
     */
    public static String getLastKnownUsername(final Context context) {
        // The empty default is returned when the provider gives no cursor or no rows, but a null
        // stored in the "value" column comes back as null.
        String userName = "";

        try (Cursor cursor = context.getContentResolver().
                query(LAST_KNOWN_USERNAME_URI, null, null, null, null)) {

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException when the row has no
                    // "value" column; try-with-resources still closes the cursor before the
                    // exception propagates.
                    int colInx = cursor.getColumnIndexOrThrow("value");
                    userName = cursor.getString(colInx);
                }
            }
        }

        LOGGER.debug("Last known IDM logged userName = " + userName);
        return userName;
    }

    /**
     * Get the domain of the user
     *
     * @param context Application context
     * @return User's domain
     */
    public static String getUserOwnDomain(final Context context) {
        // Same read pattern and empty default as getLastKnownUsername, applied to the domain key.
        String userName = "";

        try (Cursor cursor = context.getContentResolver().
                query(OWN_USER_DOMAIN_URI, null, null, null, null)) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int colInx = cursor.getColumnIndexOrThrow("value");
                    userName = cursor.getString(colInx);
                }
            }
        }

        LOGGER.debug("Last known IDM logged userName = " + userName);
        return userName;
    }

    /**
     * Get the user's own address if a user is logged in.
     *
     * @param context Application context.
     * @return MsiAddress of the user.
     */
    public static MsiAddress getOwnUserAddress(final Context context) {

        final Context applicationContext = context.getApplicationContext();

        // Log-on is checked first, so no username or domain queries run when logged out and null
        // is returned.
        if (CrossProcessSsoProviderHelper.isUserLogOn(applicationContext)) {

            final String userName = CrossProcessSsoProviderHelper.getLastKnownUsername(applicationContext);
            final String domain = CrossProcessSsoProviderHelper.getUserOwnDomain(applicationContext);

            // Only nulls are rejected; empty defaults pass through, e.g. an empty username with
            // domain "d" yields "pres:@d".
            if (domain != null && userName != null) {
                return MsiAddressFactory.createAddressUsingUnsIdFormat(
                        "pres:" + userName + "@" + domain,
                        Messaging.AddressColumns.AddressType.ADDRESS_TYPE_USER);
            }
        }

        return null;
    }

    /**
     * Get messaging service switch status
     *
     * @param context Application context
     * @return TRUE if the Messaging service is enabled, FALSE otherwise
     */
    public static boolean getMessagingServiceSwitchState(final Context context) {
        String messagingStatus = "";

        try (Cursor cursor = context.getContentResolver().
                query(MESSAGING_SERVICE_SWITCH_STATUS, null, null, null, null)) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int colInx = cursor.getColumnIndexOrThrow("value");
                    messagingStatus = cursor.getString(colInx);
                }
            }
        }

        LOGGER.debug("Messaging switch service status = " + messagingStatus);

        // The null check is needed because getBoolean switches on the string and a null switch
        // value throws NullPointerException. For example, "1" gives true, "TRUE" reaches
        // Boolean.valueOf and gives true, and "" gives false.
        return messagingStatus != null && getBoolean(messagingStatus);
    }

    public static boolean isUserLogOn(final Context context) {

        boolean isLogOn = false;
        try (Cursor cursor = context.getContentResolver().
                query(IS_LOG_ON_URI, null, null, null, null)) {

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int colInx = cursor.getColumnIndexOrThrow("value");
                    // Only Boolean.parseBoolean is applied here, so a stored "1" reads as false
                    // and only case-insensitive "true" reads as true.
                    isLogOn = Boolean.parseBoolean(cursor.getString(colInx));
                }
            }
        }

        return isLogOn;
    }

    /**
     * Register observer for the last known user name values
     *
     * @param context in which it should be called
     * @param listener which should be notified if username changes
     *
     * @return Instance of ContentObserver that was registered
     */
    public static ContentObserver registerLastKnownUsernameObserver(final Context context,
                                                                    final SsoUsernameChangedListener listener) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, and onChange is delivered on that thread. Registration uses
        // notifyForDescendants false, so only the exact username URI triggers it.
        ContentObserver contentObserver = new UserChangeContentObserver(new Handler(), context, listener);
        // Register the observer
        context.getContentResolver().registerContentObserver(LAST_KNOWN_USERNAME_URI, false, contentObserver);

        // The caller must keep this instance and pass it to unregisterLastKnownUsernameObserver;
        // until then the resolver keeps the observer registered.
        return contentObserver;
    }

    /**
     * Remove registered observer
     *
     * @param context to use for the unregistration
     * @param contentObserver to unregister
     */
    public static void unregisterLastKnownUsernameObserver(final Context context, final ContentObserver contentObserver) {
        // Unregister the observer
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Return the boolean representation of the given value.
     */
    private static boolean getBoolean(final String value) {
        boolean result;
        // String switch compares with equals, and anything other than "1" or "0" goes to
        // Boolean.valueOf, which is true only for case-insensitive "true".
        switch (value) {
            case TRUE:
                result = true;
                break;

            case FALSE:
                result = false;
                break;

            default:
                result = Boolean.valueOf(value);
                break;
        }
        return result;
    }

    /**
     * Content observer class for last know username changes
     */
    private static class UserChangeContentObserver extends ContentObserver {

        /**
         * Both references are weak, so registration does not keep the context or listener alive;
         * once either is collected, change notifications are ignored without error.
         */
        WeakReference<Context> contextWeakReference;
        WeakReference<SsoUsernameChangedListener> ssoUsernameChangedListenerWeakReference;

        public UserChangeContentObserver(final Handler handler,
                                         final Context context,
                                         final SsoUsernameChangedListener listener) {
            super(handler);
            this.contextWeakReference = new WeakReference<>(context);
            this.ssoUsernameChangedListenerWeakReference = new WeakReference<>(listener);
        }

        @Override
        public synchronized void onChange(final boolean selfChange, final Uri intentData) {
            // The last path segment is the settings key, which distinguishes the username URI from
            // any other URI delivered to this observer.
            final String changedSettingsPrefKey = intentData.getLastPathSegment();
            LOGGER.debug("Settings Observer notified. Received uri = " + intentData.toString());

            if ("xmpp.last.known.username".equals(changedSettingsPrefKey)) {
                final Context context = contextWeakReference.get();
                final SsoUsernameChangedListener listener = ssoUsernameChangedListenerWeakReference.get();

                if (context != null && listener != null) {
                    // The value is re-queried from the provider rather than taken from the URI, so
                    // the listener receives the currently stored username, or "" if the row is
                    // gone.
                    String username = getLastKnownUsername(context);
                    listener.onUserChanged(username);

                    LOGGER.debug("Settings Observer notified. Username changed to " + username);
                }
            }
        }
    }
}
