/*
 * Serves ww settings from an in-memory map filled by querying the configuration content provider.
 * The first register call starts change observation and loads every path in itemsToQuery, and the
 * last matching unregister stops observation. When the observer reports a changed preference, only
 * that value is re-read, and registered ConfigurationObservers are notified only if it really
 * differed. Each getter reloads everything when its key is not cached yet, then validates the
 * cached value and throws ConfigurationException when it is missing or, for most keys, empty.
 */
package com.zalvidor.cs.internal.ww.configuration;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvidor.cs.internal.connectionsecurity.certificate.CertValidationData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides settings that are used by ww modules. Automatically caches settings and updates them when they're changed.
 */
public class ConfigurationProviderImpl implements ConfigurationProvider, ValuesChangedObserver
{

    /**
     * Column names each provider cursor must have; a cursor lacking either is ignored.
     */
    private static final String CURSOR_COL_VALUE = "value";
    private static final String CURSOR_COL_NAME = "name";

    private final WeakReference<Context> context;
    private final ContentProviderObserver observer;

    /**
     * Its emptiness decides when observation starts and stops; notifyListeners locks it while
     * iterating, as Collections.synchronizedSet requires.
     */
    private Set<ConfigurationObserver> registeredCallbacks = Collections.synchronizedSet(new HashSet<ConfigurationObserver>());

    /**
     * reloadByPath only adds or overwrites entries and nothing removes them, so a key stays cached
     * once it has been seen.
     */
    private Map<String, String> cachedSettings = new HashMap<String, String>();

    public ConfigurationProviderImpl(Context ctx, ContentProviderObserver observer)
    {
        context = new WeakReference<Context>(ctx);
        this.observer = observer;
    }

    @Override
    public void register(ConfigurationObserver callback)
    {
        // Observation and the first full load happen only for the first callback; a callback added
        // twice is stored once.
        if (registeredCallbacks.isEmpty())
        {
            observer.init(ConfigurationConstants.itemsToObserve, this);
            reload();
        }
        registeredCallbacks.add(callback);
    }

    @Override
    public void unregister(ConfigurationObserver callback)
    {
        // Only removing a callback that was really in the set can trigger deinit, so an unknown
        // callback cannot stop observation for the others.
        if (registeredCallbacks.remove(callback))
        {
            if (registeredCallbacks.isEmpty())
            {
                observer.deinit();
            }
        }
    }

    @Override
    public void preferencesChanged(String preferenceName)
    {
        // For example, a change reported for common.UserName reloads only values/common.UserName;
        // if the value equals the cached one, the list is empty and no observer is called.
        List<String> changedSettings = reloadByPath(ConfigurationConstants.ALL_PREFERENCES_SELECTOR + "/" + preferenceName);
        if (!changedSettings.isEmpty())
        {
            notifyListeners();
        }
    }

    @Override
    public String getServerIp() throws ConfigurationException
    {
        // A cache miss triggers a full reload, which runs one provider query per itemsToQuery
        // path; a key still missing afterwards is reported by getPreference.
        if (!cachedSettings.containsKey(ConfigurationConstants.PREFERENCES_PRIMARY_SERVER_IP))
        {
            reload();
        }
        return getPreference(ConfigurationConstants.PREFERENCES_PRIMARY_SERVER_IP, false);
    }

    @Override
    public String getRedundantServerIp() throws ConfigurationException
    {
        if (!cachedSettings.containsKey(ConfigurationConstants.PREFERENCES_REDUNDANT_SERVER_IP))
        {
            reload();
        }
        // An empty value is allowed here and returned as it is.
        return getPreference(ConfigurationConstants.PREFERENCES_REDUNDANT_SERVER_IP, true);
    }

    @Override
    public String getUserName() throws ConfigurationException
    {
        if (!cachedSettings.containsKey(ConfigurationConstants.PREFERENCES_USER_NAME))
        {
            reload();
        }
        // An empty value is allowed here; isUserSignedOn relies on it to tell a signed-out user.
        return getPreference(ConfigurationConstants.PREFERENCES_USER_NAME, true);
    }

    @Override
    public int getLocationPort() throws ConfigurationException {
        if (!cachedSettings.containsKey(ConfigurationConstants.PREFERENCES_LOCATION_PORT)) {
            reload();
        }
        // getPreference rejects an empty value before parsing, so an empty string fails as not
        // configured while abc fails in parseInt.
        String sTempLocPort = getPreference(ConfigurationConstants.PREFERENCES_LOCATION_PORT, false);

        try {
            return Integer.parseInt(sTempLocPort);
        }
        catch (NumberFormatException e) {
            // The NumberFormatException is replaced by a ConfigurationException that carries the
            // raw text.
            throw new ConfigurationException(
                    "Couldn't parse location port: " + sTempLocPort);
        }
    }

    @Override
    public int getPresencePort() throws ConfigurationException {
        if (!cachedSettings.containsKey(ConfigurationConstants.PREFERENCES_PRESENCE_PORT)) {
            reload();
        }
        String sPresencePort = getPreference(ConfigurationConstants.PREFERENCES_PRESENCE_PORT, false);

        try {
            return Integer.parseInt(sPresencePort);
        }
        catch (NumberFormatException e) {
            throw new ConfigurationException(
                    "Couldn't parse presence port: " + sPresencePort);
        }
    }

    @Override
    public boolean isTlsEnabled() throws ConfigurationException
    {
        if (!cachedSettings.containsKey(ConfigurationConstants.PREFERENCES_IS_TLS_ENABLED))
        {
            reload();
        }
        // A missing or empty value throws; any other value counts as enabled unless it equals
        // TLS_DISABLED_VALUE.
        return !ConfigurationConstants.TLS_DISABLED_VALUE.equals(getPreference(ConfigurationConstants.PREFERENCES_IS_TLS_ENABLED, false));
    }

    @Override
    public CertValidationData getCertValidationData() throws ConfigurationException
    {
        // One full reload if any of the three keys is missing; hostname and fingerprint may be
        // empty, but the validation option may not.
        if (!cachedSettings.containsKey(ConfigurationConstants.PREFERENCES_CERT_HOSTNAME) || !cachedSettings.containsKey(ConfigurationConstants.PREFERENCES_CERT_VALIDATION_OPTION)
                || !cachedSettings.containsKey(ConfigurationConstants.PREFERENCES_CERT_FINGERPRINT))

        {
            reload();
        }
        String certHostname = getPreference(ConfigurationConstants.PREFERENCES_CERT_HOSTNAME, true);
        String certOption = getPreference(ConfigurationConstants.PREFERENCES_CERT_VALIDATION_OPTION, false);
        String certFingerPrint = getPreference(ConfigurationConstants.PREFERENCES_CERT_FINGERPRINT, true);
        
        return new CertValidationData(certOption, certFingerPrint, certHostname);
    }

    @Override
    public String getDomainName() throws ConfigurationException
    {
        if (!cachedSettings.containsKey(ConfigurationConstants.PREFERENCES_DOMAIN_NAME))
        {
            reload();
        }
        return getPreference(ConfigurationConstants.PREFERENCES_DOMAIN_NAME, false);
    }

    @Override
    public boolean isUserSignedOn()
    {
        // A missing preference and an empty name both give false; the exception is swallowed, so
        // this method never throws ConfigurationException.
        String userName = "";
        try {
            userName = getUserName();
        } catch (ConfigurationException e) {}
        return !userName.isEmpty();
    }
    
    /**
     * A missing key and an empty value are separate errors, and the empty one is raised only when
     * allowEmptyValue is false.
     */
    private String getPreference(String settingName, boolean allowEmptyValue) throws ConfigurationException
    {
        if (!cachedSettings.containsKey(settingName))
        {
            throw new ConfigurationException("Preference missing: " + settingName);
        }
        String result = cachedSettings.get(settingName);
        if (result.isEmpty() && !allowEmptyValue)
        {
            throw new ConfigurationException("Preference not configured: " + settingName);
        }
        return result;
    }

    private List<String> reloadByPath(String path)
    {
        List<String> updatedSettings = new ArrayList<String>();
        Uri uriToLoad = Uri.withAppendedPath(ConfigurationConstants.BASE_CONFIGURATION_URI, path);
        // Each row is a name/value pair; the cursor is closed on every branch that received one.
        Cursor c = context.get().getContentResolver().query(uriToLoad, null, null, null, null);
        if (c != null && c.moveToFirst())
        {
            int colVal = c.getColumnIndex(CURSOR_COL_VALUE);
            int colName = c.getColumnIndex(CURSOR_COL_NAME);
            // When the expected columns are absent, nothing is cached and an empty list is
            // returned.
            if (colVal == -1 || colName == -1)
            {
                c.close();
                return updatedSettings;
            }
            do
            {
                String val = c.getString(colVal);
                String name = c.getString(colName);

                // Rows with a null name or value are skipped and leave any cached entry untouched.
                if (val != null && name != null)
                {
                    // A name counts as changed if it is new or its value differs; with X=a cached,
                    // rows X=a and Y=b return [Y] and cache both.
                    if (cachedSettings.containsKey(name))
                    {
                        if (!cachedSettings.get(name).equals(val))
                        {
                            updatedSettings.add(name);
                        }
                    }
                    else
                    {
                        updatedSettings.add(name);
                    }
                    cachedSettings.put(name, val);

                }
            } while (c.moveToNext());
            c.close();
        }
        else if (c != null)
        {
            // empty cursor
            c.close();
        }
        return updatedSettings;
    }
    
    /**
     * Queries each itemsToQuery path in turn and joins their change lists; no caller in this class
     * uses the result.
     */
    private List<String> reload()
    {
        List<String> updatedSettings = new ArrayList<String>();
        for (String path : ConfigurationConstants.itemsToQuery)
        {
            updatedSettings.addAll(reloadByPath(path));
        }
        return updatedSettings;
        
    }

    private void notifyListeners()
    {
        // The set stays locked while iterating, so each callback runs while that lock is held.
        synchronized (registeredCallbacks)
        {
            for (ConfigurationObserver callback : registeredCallbacks)
            {
                callback.configurationChanged();
            }
        }
    }
}
