/*
 * Holds the names that the settings content provider and its clients share: the authority, cursor
 * columns and path selectors.
 */
package com.zalvidor.ns.common.settingsprovider;

import android.content.ContentResolver;
import android.net.Uri;

public class SettingsContract {
    /** Authority of the settings content provider. */
    public static final String AUTHORITY = "com.zalvidor.nsc.provider.ConfigProvider";
    public static final String COL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_VALUE = "value";
    public static final String ALL_PREFERENCES_SELECTOR = "values";
    public static final String NAMESPACE_SELECTOR = "names";
    /**
     * Built as a content URI with only the authority and no path. Single values sit under the
     * values selector plus a name, and namespaces sit under the names selector plus a namespace.
     */
    public static final Uri BASE_CONFIGURATION_URI = new Uri.Builder()
            .scheme( ContentResolver.SCHEME_CONTENT ).authority( AUTHORITY ).build();

    public static final Uri URI_ALL_SETTINGS_VALUES = Uri.withAppendedPath( BASE_CONFIGURATION_URI,
            ALL_PREFERENCES_SELECTOR );
}
