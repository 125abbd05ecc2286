package com.zalvidor.messaging.msgcommon.providers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvidor.ns.common.settingsprovider.SettingsContract;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to settings provider.
 * <p>Settings access is done by calling {@link #getStringProperty} method.
 * <p>Settings loaded from this class are cached and must be reseted by {@link #reset()} and {@link #reset(String)} if required.
 */
public class PropertiesProviderHelper {

    /* Messaging settings */
    /* Messaging enabled status */
    public static final String MESSAGING_STATUS = "messaging.IsEnabled";
    /* Domain name */
    public static final String KEY_DOMAIN_NAME = "common.DomainName";
    /* AMS */
    public static final String KEY_AMS_ID = "ams.Id";
    /* Adjustment value for message max length */
    public static final String MESSAGE_BODY_MAX_LENGTH = "messaging.XmppMessageBodyMaxLength";

    private static final Logger LOGGER = LoggerFactory.getLogger(PropertiesProviderHelper.class);

    /**
     * Numeric flag forms that getBoolean accepts alongside "true" and "false".
     */
    private static final String FALSE = "0";
    private static final String TRUE = "1";

    /**
     * Static caches shared by all callers; entries persist until reset, so provider changes made
     * meanwhile are not seen.
     */
    private static Map<String, String> cachedStringProperties = new HashMap<>();
    private static Map<String, Integer> cachedIntProperties = new HashMap<>();

    /**
     * Clears cache of settings.
     */
    public static synchronized void reset() {
        cachedStringProperties.clear();
        cachedIntProperties.clear();
    }

    /**
     * Clears cache of given settings.
     */
    public static synchronized void reset(final String key) {
        cachedStringProperties.remove(key);
        cachedIntProperties.remove(key);
    }


    /**
     * Gets String setting.
     *
     * @param resolver ContentReolver for query
     * @param key      key of property
     * @return String value of property
     */
    public static synchronized String getStringProperty(final ContentResolver resolver, final String key) {
        // A null value is never served from the cache, so a key that is missing or null in the
        // provider is queried again on every call.
        String value = cachedStringProperties.get(key);
        if (value == null) {
            // The key is appended as the last path segment of the settings URI.
            final Uri uri = Uri.withAppendedPath(SettingsContract.URI_ALL_SETTINGS_VALUES, key);
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // Without a "value" column the result stays null and nothing is cached.
                    int columnIndex = cursor.getColumnIndex("value");
                    if (columnIndex != -1) {
                        value = cursor.getString(columnIndex);
                        cachedStringProperties.put(key, value);
                    }
                }
            }
        }
        return value;
    }


    /**
     * Gets Int setting.
     *
     * @param resolver   ContentReolver for query
     * @param key        key of property
     * @param defaultVal default value if property not found
     * @return int value of property
     */
    public static synchronized int getIntProperty(final ContentResolver resolver, final String key, final int defaultVal) {
        // The int cache is separate from the string cache; reset(key) clears both. Parse failures,
        // including null from a missing key, return defaultVal uncached, so the next call retries.
        int value;
        Integer intValue = cachedIntProperties.get(key);
        if (intValue != null) {
            value = intValue;
        } else {
            try {
                intValue = Integer.parseInt(getStringProperty(resolver, key));
                value = intValue;
                cachedIntProperties.put(key, value);
            } catch (Exception e) {
                value = defaultVal;
                LOGGER.error(e.getMessage(), e);
            }
        }
        return value;
    }

    /**
     * Utility method to convert string to boolean
     *
     * @param val string representation of a boolean value
     * @return actual boolean value
     */
    public static boolean getBoolean(final String val) {
        // Null or empty gives false; "1" gives true and "0" gives false, otherwise Boolean.valueOf
        // applies, so "TRUE" is true and "yes" is false.
        boolean result = false;
        if (!TextUtils.isEmpty(val)) {
            switch (val) {
                case TRUE:
                    result = true;
                    break;
                case FALSE:
                    result = false;
                    break;
                default:
                    result = Boolean.valueOf(val);
            }
        }
        return result;
    }
}
