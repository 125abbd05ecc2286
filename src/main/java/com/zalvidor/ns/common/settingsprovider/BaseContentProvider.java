package com.zalvidor.ns.common.settingsprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base content provider for all application settings.
 * <p>
 * It provides 3 endpoints for 3 possible ways of querying
 * <li>"vnd.android.cursor.dir/values" - returns list of all settings
 * <li>"vnd.android.cursor.item/values/*" - returns a value of the setting under path
 * <li>"vnd.android.cursor.item/names/*" - return list of all setting under provided namespace
 */
public abstract class BaseContentProvider extends ContentProvider
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TYPE_CURSOR_ITEM = "vnd.android.cursor.item/";
    private static final String TYPE_CURSOR_DIR = "vnd.android.cursor.dir/";
    private static final Logger LOGGER = LoggerFactory.getLogger( BaseContentProvider.class );
    private static final int ALL_PREFERENCES = 1;
    private static final int PREFERENCE_BY_ID = 2;
    private static final int NAMESPACES_BY_ID = 3;
    private static UriMatcher uriMatcher;
    private volatile Map<String, ArrayList<String>> preferenceMap;

    static {
        uriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
        uriMatcher.addURI( SettingsContract.AUTHORITY, SettingsContract.ALL_PREFERENCES_SELECTOR, ALL_PREFERENCES );
        uriMatcher.addURI( SettingsContract.AUTHORITY, SettingsContract.ALL_PREFERENCES_SELECTOR + "/*",
                PREFERENCE_BY_ID );
        uriMatcher.addURI( SettingsContract.AUTHORITY, SettingsContract.NAMESPACE_SELECTOR + "/*", NAMESPACES_BY_ID );
    }

    /**
     * Column order must match the rows built in makeCursorFromMap. query() always returns these
     * three columns, because its projection parameter shadows this field.
     */
    final String[] projection = { SettingsContract.COL_ID, SettingsContract.COL_NAME, SettingsContract.COL_VALUE };

    private SettingsProvider sharedPrefs;

    /**
     * Gets the settings provider to use as persistent storage and registers the listener for changes to settings.
     *
     * @param listener The listener notified when a shared prefs changed
     * @return A SettingsProvider implementation from implementing sub-class
     */
    protected abstract SettingsProvider getSharedPrefsAndRegisterListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener );

    public BaseContentProvider() {
    }

    @Override
    public boolean onCreate() {
        // sharedPrefs must be assigned first, since building the namespace map reads through it.
        sharedPrefs = getSharedPrefsAndRegisterListener( this );
        buildPreferencesToNamespacesMap();
        return true;
    }

    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
        LOGGER.debug( "query() " + uri );

        Map<String, String> queryResult = null;
        String preferenceName;
        String namespace;
        Cursor result = null;

        // An unmatched URI or an unknown namespace yields a null cursor, not an empty one.
        switch ( uriMatcher.match( uri ) ) {
            case ALL_PREFERENCES:
                /* return all preferences */
                queryResult = sharedPrefs.readAll();
                result = makeCursorFromMap( queryResult );
                break;

            case PREFERENCE_BY_ID:
                /* return single preference under name given in URI */
                queryResult = new HashMap<String, String>();
                preferenceName = uri.getLastPathSegment();
                // This always yields exactly one row, even for an unknown name. The value is
                // whatever the provider returns for a missing key.
                queryResult.put( preferenceName, sharedPrefs.read( preferenceName )  );
                result = makeCursorFromMap( queryResult );
                break;

            case NAMESPACES_BY_ID:
                /* return all preferences under given namespace */
                namespace = uri.getLastPathSegment();
                // The map is built in onCreate and rebuilt only when a change notification shows
                // it is stale.
                List<String> listOfKeys = preferenceMap.get( namespace );
                if ( listOfKeys != null ) {
                    queryResult = sharedPrefs.read( listOfKeys );
                    result = makeCursorFromMap( queryResult );
                } else { /* there are no settings in requested namespace */
                    LOGGER.warn( String.format( "query(): no preferences found for namespace: %s, based on uri: %s",
                            namespace, uri ) );
                }

                break;

            default:
                LOGGER.warn( "query(): incorrect uri " + uri );
        }

        if ( result != null ) {
            LOGGER.debug( String.format( "query() returning %d items", result.getCount() ) );
        }
        return result;
    }

    @Override
    public String getType( Uri uri ) {
        String type = null;

        // Unmatched URIs give a null type.
        switch ( uriMatcher.match( uri ) ) {
            case ALL_PREFERENCES:
                type = TYPE_CURSOR_DIR + SettingsContract.ALL_PREFERENCES_SELECTOR;
                break;

            case PREFERENCE_BY_ID:
                type = TYPE_CURSOR_ITEM + SettingsContract.ALL_PREFERENCES_SELECTOR;
                break;

            case NAMESPACES_BY_ID:
                type = TYPE_CURSOR_ITEM + SettingsContract.NAMESPACE_SELECTOR;
                break;

            default:
                break;
        }

        return type;
    }

    @Override
    public Uri insert( Uri uri, ContentValues contentValues ) {
        // The provider is read-only. All writes go through SettingsProvider.
        LOGGER.info( "insert() not supported. uri: " + uri );
        return null;
    }

    @Override
    public int delete( Uri uri, String s, String[] strings ) {
        LOGGER.info( "delete() not supported. uri: " + uri );
        return 0;
    }

    @Override
    public int update( Uri uri, ContentValues contentValues, String s, String[] strings ) {
        LOGGER.info( "update() not supported. uri: " + uri );
        return 0;
    }

    @Override
    public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key ) {
        // Without a context there is no resolver, so the change is only logged.
        if ( getContext() == null ) {
            LOGGER.error(
                    "onSharedPreferenceChanged(): context is null, cannot notify listeners about the change of " + key );
        } else {
            Uri uri = Uri.withAppendedPath( SettingsContract.BASE_CONFIGURATION_URI,
                    SettingsContract.ALL_PREFERENCES_SELECTOR );
            uri = Uri.withAppendedPath( uri, key );

            /* notify listeners for specific key node */
            getContext().getContentResolver().notifyChange( uri, null );

            /* namespace information might be outdated (a namespace containing this key might not exist or key might no
             * longer be assign to the same namespace). To avoid migration code, simply rebuild namespaces map if
             * detected discrepancy. */
            String namespace = extractNamespaceFromPreferenceName( key );
            // hasNamespace must be checked first, because hasKeyInNamespace dereferences the
            // namespace list. The rebuild happens before the namespace notification, so a re-query
            // finds the key.
            if ( !hasNamespace( namespace ) || !hasKeyInNamespace( key, namespace ) ) {
                buildPreferencesToNamespacesMap();
            }

            /* notify listeners for all keys in that specific namespace */
            uri = Uri.withAppendedPath( SettingsContract.BASE_CONFIGURATION_URI, namespace );
            uri = Uri.withAppendedPath( uri, key );
            getContext().getContentResolver().notifyChange( uri, null );
        }
    }

    /**
     * Checks if changed key is present in namespace specifed by parameter
     *
     * @param key - changed preference key
     * @param namespace - key of one of the namespaces
     * @return true when key exists in that namespace
     */
    private boolean hasKeyInNamespace( String key, String namespace ) {
        // Precondition: the namespace is already in preferenceMap.
        return preferenceMap.get( namespace ).contains( key );
    }


    /**
     * Checks if namespace under key provided by calling method, exists
     *
     * @param namespace - namespace this method is checking for
     * @return true when namespace is in the map
     */
    private boolean hasNamespace( String namespace ) {
        return preferenceMap.get( namespace ) != null;
    }


    /**
     * Transforms map of values into a Cursor. Maps there must not be null.
     *
     * @param data - data to be returned as a Cursor
     * @return data as a Cursor object
     */
    private Cursor makeCursorFromMap( Map<String, String> data ) {

        MatrixCursor cursor = new MatrixCursor( projection );

        // _id counts from 1 in map iteration order. For a HashMap, ids are not stable between
        // queries.
        int counter = 1;
        for ( Map.Entry<String, String> item : data.entrySet() ) {
            cursor.addRow( new Object[] { counter++, item.getKey(), item.getValue() } );
        }

        return cursor;
    }

    /**
     * Creates a map values of which is a list of preferences (names) belonging to a namespace under key.
     */
    private void buildPreferencesToNamespacesMap() {
        // A fresh map replaces the old one instead of clearing it.
        Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
        String extractedNamespace;

        Map<String, String> allPrefs = sharedPrefs.readAll();
        for ( String preference : allPrefs.keySet() ) {
            extractedNamespace = extractNamespaceFromPreferenceName( preference );

            if ( map.get( extractedNamespace ) == null ) {
                map.put( extractedNamespace, new ArrayList<String>() );
            }

            map.get( extractedNamespace ).add( preference );
        }
        preferenceMap = map;
    }

    /**
     * Simple implementation of extracting first part of preference names (assuming all preferences are named like so:
     * "theQuestion.theAnswer") - extracted string will be a key of the namespace.
     *
     * @param preference - preference name
     * @return namespace extracted from preference name
     */
    private String extractNamespaceFromPreferenceName( String preference ) {
        // Examples: "common.Version" gives "common", "a.b.c" gives "a", and a name without a dot
        // is its own namespace.
        return preference.split( "\\." )[0];
    }

}
