package com.zalvidor.ns.common.settingsprovider;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.zalvidor.nsc.android.common.AndroidProcessUtils;
import com.zalvidor.nsc.android.common.R;
import com.zalvidor.preferencemodule.db.IPreferencesDBAdapter;
import com.zalvidor.preferencemodule.db.PreferencesDBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * This class is wrapper for abstracting control by which we access the settings contained by DB.
 */
public class DbSettingsProvider implements SettingsProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger( DbSettingsProvider.class );

    /** Service label given to utility process. */
    public static final String UTILITY_SERVICE_LABEL = "Converged Services Utility Service";
    public static final String EXTRA_SHARED_SETTINGS_KEY = "EXTRA_SHARED_SETTINGS_CHANGED_KEY";
    public static final String EXTRA_SENDER_ID = "EXTRA_SENDER_ID";

    private Context appContext;

    /**
     * One instance per process, holding the application context so no Activity is retained.
     */
    private static DbSettingsProvider instance = null;

    public static final String ACTION_SHARED_SETTINGS_CHANGED = "com.zalvidor.SharedSettingsChanged";

    /**
     * Synchronized so concurrent first calls build only one instance and register only one
     * receiver.
     */
    public static synchronized DbSettingsProvider getInstance( Context context ) {
        if ( instance == null ) {
            instance = new DbSettingsProvider( context.getApplicationContext() );
        }
        return instance;
    }

    /** Reference to the preferences DB adapter. */
    private IPreferencesDBAdapter mAdapter;

    /** Listeners notified when changes in shared settings are detected. */
    private List<SharedPreferences.OnSharedPreferenceChangeListener> mChangeListeners;

    /**
     * Constructor. Loads default settings, opens the DB adapter, registers a SharedSettingsReceiver and upgrades
     * stored settings with defaults where needed.
     *
     * @param context - application context used for preferences, DB access and receiver registration
     */
    private DbSettingsProvider( Context context ) {
        appContext = context;

        // Only the process named UTILITY_SERVICE_LABEL wipes the default preferences, and it does
        // so before defaults are reapplied.
        boolean clearSharedPreferenceFile = shouldClearSharedPreferencesFile();
        if ( clearSharedPreferenceFile ) {
            if ( PreferenceManager.getDefaultSharedPreferences( context ).edit().clear().commit() ) {
                LOGGER.info( "Succesfully cleared android_preferences file" );
            }
        }
        // With readAgain true, the XML defaults are re-read on every construction. Existing
        // preference values are kept.
        PreferenceManager.setDefaultValues( context, R.xml.default_settings, true );
        mAdapter = new PreferencesDBAdapter( context );
        mAdapter.open();

        IntentFilter settingsFilter = new IntentFilter();
        settingsFilter.addAction( ACTION_SHARED_SETTINGS_CHANGED );
        // Every process that builds the singleton receives change broadcasts from all processes of
        // this package.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
            context.registerReceiver( new SharedSettingsReceiver(), settingsFilter, Context.RECEIVER_NOT_EXPORTED );
        } else {
            context.registerReceiver( new SharedSettingsReceiver(), settingsFilter );
        }

        mChangeListeners = new ArrayList<SharedPreferences.OnSharedPreferenceChangeListener>();

        final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences( context );

        // Populate version from the current package.
        String version;
        try {
            // The app failing to find its own package info is fatal to construction.
            version = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionName;
        } catch ( final PackageManager.NameNotFoundException e ) {
            throw new RuntimeException( "Unable to obtain version name", e );
        }
        // apply() updates memory at once, so getAll() below already includes the version.
        defaults.edit().putString( "common.Version", version ).apply();

        @SuppressWarnings( "unchecked" )
        final Map<String, Object> defaultsMap = (Map<String, Object>) defaults.getAll();
        final Map<String, String> currentStoredSettingsMap = mAdapter.readAll();
        // Only defaults missing from the DB are written, plus the always-overwritten keys in
        // shouldUpgradeValue. Each write triggers a broadcast.
        for ( final String defaultKey : defaultsMap.keySet() ) {
            if ( shouldUpgradeValue( currentStoredSettingsMap, defaultKey ) ) {
                LOGGER.debug( "Upgrading DB with Key: " + defaultKey + " Value: " + defaultsMap.get( defaultKey ) );
                write( defaultKey, defaultsMap.get( defaultKey ).toString() );
            }
        }
    }

    /** Whether the stored value should be overwritten with the default one. */
    private boolean shouldUpgradeValue( Map<String, String> currentStoredSettingsMap, String defaultKey ) {
        // "context.IsEnabled" matches case-sensitively, the version key case-insensitively.
        // Example: stored "common.Version"="1.0" with package "2.0" gets overwritten.
        return "context.IsEnabled".equals( defaultKey )
                || defaultKey.equalsIgnoreCase( "common.Version" )
                || !currentStoredSettingsMap.containsKey( defaultKey );
    }

    /** Check if our process is the Utility service and therefore we should clear the storage. */
    private boolean shouldClearSharedPreferencesFile() {

        final AndroidProcessUtils procUtils = new AndroidProcessUtils( appContext.getApplicationContext() );

        final String processName = procUtils.getProcessName( android.os.Process.myPid() );
        return UTILITY_SERVICE_LABEL.equals( processName );
    }

    /** Registers a listener notified about changes of settings. */
    public void registerOnPreferenceChangedListener( SharedPreferences.OnSharedPreferenceChangeListener listener ) {
        mChangeListeners.add( listener );
    }

    /**
     * Post an intent to all components in the system meant to receive that a particular setting changed.
     *
     * @param key The settings key that changed
     */
    private void notifyChange( String key ) {
        // here it is possible that Settings are written from process which has no registered Change listeners
        // In that case we notify all processes that Settings has changed using
        // BroadcastReceiver (SharedSettingsReceiver)
        // which receives Broadcast (ACTION_SHARED_SETTINGS_CHANGED) and notifies all Change listeners
        // that Settings has changed.
        postSettingsChanged( key );
    }

    /**
     * Notify listeners about a change in the value for 'key'.
     *
     * @param key to notify listeners about
     */
    private void onSettingsChanged( String key ) {
        // This runs only on broadcast receipt, so even the writing process hears of its own writes
        // through the broadcast.
        for ( SharedPreferences.OnSharedPreferenceChangeListener listener : mChangeListeners ) {
            LOGGER.debug( "SPSP: " + this + " - Notifying: " + key );
            // The SharedPreferences argument is null because values live in the DB. Listeners must
            // use only the key.
            listener.onSharedPreferenceChanged( null, key );
        }
    }

    /** Post an intent to all components in the system meant to receive that a particular setting changed. */
    private void postSettingsChanged( String key ) {
        LOGGER.debug( "postSettingsChanged key " + key );
        Intent settingsChangeIntent = new Intent();
        settingsChangeIntent.setAction( ACTION_SHARED_SETTINGS_CHANGED );
        settingsChangeIntent.putExtra( EXTRA_SHARED_SETTINGS_KEY, key );
        // The sender id is only logged by the receiver.
        settingsChangeIntent.putExtra( EXTRA_SENDER_ID, toString() );

        // Restrict the broadcast to this package
        settingsChangeIntent.setPackage( appContext.getPackageName() );
        // setPackage limits delivery to components of this app.
        appContext.sendBroadcast( settingsChangeIntent );
    }

    /**
     * Reads the values of all provided keys.
     *
     * @param keys - list of keys to read
     * @return a key-value map
     */
    @Override
    public Map<String, String> read( List<String> keys ) {
        Map<String, String> data = new HashMap<String, String>();
        for ( String key : keys ) {
            // Missing keys map to "", never null.
            data.put( key, read( key ) );
        }

        return data;
    }


    @Override
    public String read( String key ) {
        // An absent key reads as "".
        return mAdapter.read( key, "" );
    }

    @Override
    public boolean isAccountCreated() {
        // True when at least one account of this type exists.
        return ( AccountManager.get( appContext ).getAccountsByType( "com.zalvidor.ns" ).length > 0 );
    }


    /**
     * Write a map of values.
     *
     * @param data to add/update.
     */
    @Override
    synchronized public void write( Map<String, String> data ) {
        LOGGER.debug( "write " + data.toString() );

        Set<Map.Entry<String, String>> entrySet = data.entrySet();

        // Each entry is written and broadcast separately. There is no batched notification.
        for ( Map.Entry<String, String> pair : entrySet ) {
            write( pair.getKey(), pair.getValue() );
        }
    }

    /** Write a single object using a key. */
    @Override
    synchronized public void write( String key, String data ) {
        // A null value throws here before the adapter is touched.
        LOGGER.debug( "write " + data.toString() + " key " + key );
        mAdapter.write( key, data );
        // Notifying after the write means receivers read the new value.
        notifyChange( key );
    }

    /** Close the adapter. */
    private void close() {
        if ( mAdapter != null ) {
            mAdapter.close();
        }
    }

    @Override
    public Map<String, String> readAll() {
        return mAdapter.readAll();
    }

    /**
     * Registered broadcast receiver which receives Broadcast of type ACTION_SHARED_SETTINGS_CHANGED and notifies
     * Settings change listeners that changes has occurred.
     */
    public static class SharedSettingsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context ctx, Intent intent ) {
            if ( intent != null ) {
                String action = intent.getAction();
                // The explicit action check also guards intents delivered directly to this
                // receiver.
                if ( action != null && ACTION_SHARED_SETTINGS_CHANGED.equals( action ) ) {
                    String senderId = intent.getStringExtra( EXTRA_SENDER_ID );
                    String settingsKey = intent.getStringExtra( EXTRA_SHARED_SETTINGS_KEY );
                    LOGGER.debug( "SharedSettingsReceiver onReceive senderId " + senderId + " settingsKey "
                            + settingsKey );
                    // share settings
                    if ( settingsKey != null ) {
                        DbSettingsProvider.getInstance( ctx ).onSettingsChanged( settingsKey );
                    }
                }
            }
        }
    }

}
