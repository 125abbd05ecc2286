package com.zalvidor.messaging.msgcommon.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class manages properties in a shared storage backed by SharedPreferences.
 * <p>All values are stored as Strings.
 * <p>If you don't find a property call {@link #putString} or appropriate method to add it.
 */
@Singleton
public class PropertiesManager {

    /**
     * Name of the preference file; renaming it starts from an empty store, because values already
     * saved stay under the old name.
     */
    private static final String SETTINGS_FILE_NAME = "com.zalvidor.messaging.msgcommon.providers.SHARED_PREFS";
    private static PropertiesManager sInstance;

    /**
     * getter for PropertiesManager instance.
     *
     * @param context calling context
     * @return PropertiesManager instance
     */
    public static PropertiesManager getInstance(Context context) {
        // Only the first call's context is used to open the preferences; contexts passed on later
        // calls are ignored.
        if (sInstance == null) {
            sInstance = new PropertiesManager(context);
        }
        return sInstance;
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(PropertiesManager.class);
    private SharedPreferences mSharedPreferences;

    /**
     * private Constructor for PropertiesManager
     * @param context calling context
     */
    @Inject
    private PropertiesManager(Context context) {
        mSharedPreferences = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Provides any String property. 
     *
     * @param propName     property name
     * @param defaultValue value which will be returned in case when property is not found
     * @return property value or default value
     */
    public String getString(final String propName, final String defaultValue) {
        // A missing key yields defaultValue, but a stored empty string is returned as is rather
        // than replaced by the default.
        String value = defaultValue;
        try {
            value = getProperty(propName);
        } catch (Resources.NotFoundException e) {
            LOGGER.warn(e.getMessage(), e);
        }
        return value;
    }

    /**
     * get integer property
     * @param propName name of the property
     * @param defaultValue - default value
     * @return value of the property or default value
     */
    public int getInteger(final String propName, final int defaultValue) {
        int value = defaultValue;
        try {
            // Stored text must parse as a decimal int: "42" gives 42, while "4.2" or "" fall back
            // to defaultValue.
            value = Integer.valueOf(getProperty(propName));
        } catch (NumberFormatException | Resources.NotFoundException e) {
            LOGGER.warn("Can't get property: " + propName + ": " + e);
        }
        return value;
    }

    /**
     * get long property
     * @param propName name of the property
     * @param defaultValue value which will be returned in case when property is not found or not a number
     * @return value of the long property or default value
     */
    public long getLong(final String propName, final long defaultValue) {
        long value = defaultValue;
        try {
            // Same parsing rule as getInteger with a wider range; "9999999999" parses here but
            // would fall back to the default in getInteger.
            value = Long.valueOf(getProperty(propName));
        } catch (NumberFormatException | Resources.NotFoundException e) {
            LOGGER.warn("Can't get property: " + propName + ": " + e);
        }
        return value;
    }


    /**
     * Provides any Boolean property. The stored String value will be converted to Boolean
     *
     * @param propName     property name
     * @param defaultValue value which will be returned in case when property is not found
     * @return property value converted as Boolean or default value
     */
    public boolean getBoolean(final String propName, final boolean defaultValue) {
        boolean value = defaultValue;
        try {
            // Boolean.valueOf is true only for "true" in any case, so stored text such as "1" or
            // "yes" gives false, not defaultValue.
            value = Boolean.valueOf(getProperty(propName));
        } catch (Resources.NotFoundException e) {
            LOGGER.warn(e.getMessage(), e);
        }
        return value;
    }

    /**
     * Absence is signalled by NotFoundException so each getter can fall back to its default;
     * contains() keeps a stored empty string distinct from a missing key.
     */
    private String getProperty(String propName) {
        if (mSharedPreferences.contains(propName)) {
            return mSharedPreferences.getString(propName, "");
        }
        throw new Resources.NotFoundException(String.format("Requested property [%s] not found", propName));
    }

    /**
     * Removes property by name.
     *
     * @param key property name to remove
     */
    public void removeProperty(final String key) {
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // later reads in this process already see the change.
        mSharedPreferences.edit().remove(key).apply();
    }

    /**
     * Add or replace String property.
     *
     * @param propName property name
     * @param value    property value
     */
    public void putString(final String propName, final String value) {
        setProperty(propName, value);
    }
    /**
     * Add or replace Integer property as String.
     *
     * @param propName property name
     * @param value    property value
     */
    public void putInteger(final String propName, final int value) {
        setProperty(propName, Integer.toString(value));
    }

    /**
     * Add or replace Long property as String.
     *
     * @param propName property name
     * @param value    property value
     */
    public void putLong(final String propName, final long value) {
        setProperty(propName, Long.toString(value));
    }

    /**
     * Add or replace Boolean property as String.
     *
     * @param propName property name
     * @param value    property value
     */
    public void putBoolean(final String propName, final boolean value) {
        setProperty(propName, Boolean.toString(value));
    }

    private void setProperty(String propName, String value) {
        // Every typed put ends here as text, which is why the typed getters parse what they read;
        // for example putInteger(k, 7) stores "7".
        mSharedPreferences.edit().putString(propName, value).apply();
    }

    /**
     * get all current properties
     * @return data map with all properties
     */
    public Map<String, ?> getAllProperties() {
        // Values written through this class are all Strings.
        return mSharedPreferences.getAll();
    }

    /**
     * A missing old key migrates as true, so newName always exists after this call; the new value
     * is written before the old key is removed.
     */
    public void renameBooleanProperty(String oldName, String newName) {
        boolean prevSettings = getBoolean(oldName, true);
        setProperty(newName, Boolean.toString(prevSettings));
        removeProperty(oldName);
    }

}
