package com.zalvidor.ns.common.settingsprovider;

import java.util.List;
import java.util.Map;

/**
 * <p/>
 * This class is wrapper for abstracting control by which we access the settings.
 * <p/>
 * All settings values are kept as string, Clients of this interface should be aware of that and parse settings as
 * needed. Returned values are never null, if application wants to get a setting that does not exist it will get empty
 * string ("") in result. Application will not be aware if that value comes as a result of the fact the setting does not
 * exist or is just set to empty string.
 */

public interface SettingsProvider {

    /**
     * Reads all the provided values.
     *
     * @param keys - list of keys to read
     * @return a key-value map
     */
    Map<String, String> read( List<String> keys );

    /** Read a single object given a key. */
    String read( String key );

    /**
     * @return boolean - true if account has already been created.
     */
    boolean isAccountCreated();


    /**
     * Write a map of values.
     *
     * @param data - a key-value map to add.
     */
    void write( Map<String, String> data );

    /** Write a single object using a key. */
    void write( String key, String data );

    /** Read all Settings in the application */
    Map<String, String> readAll();
}
