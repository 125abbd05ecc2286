/*
 * Holds the content-provider authority, the setting key names and the provider paths that the
 * configuration classes use to read and observe ww settings; the private constructor leaves only
 * static members.
 */
package com.zalvidor.cs.internal.ww.configuration;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationConstants
{
    private ConfigurationConstants(){};

    public static final String AUTHORITY = "com.zalvidor.nsc.provider.ConfigProvider";

    /**
     * Root content URI; every observed or queried path is appended to it with
     * Uri.withAppendedPath.
     */
    static final Uri BASE_CONFIGURATION_URI = new Uri.Builder().scheme("content").authority(AUTHORITY).build();
    /**
     * Paths that ContentProviderObserverImpl registers for change notification: three whole
     * namespaces plus the single user-name and domain-name values.
     */
    static final List<String> itemsToObserve = new ArrayList<String>();
    static
    {
        itemsToObserve.add("watcher");
        itemsToObserve.add("unssecurity");
        itemsToObserve.add("unsgeored");
        itemsToObserve.add("values/common.UserName");
        itemsToObserve.add("values/common.DomainName");
    }
    
    /**
     * Paths read by a full reload, each queried separately; namespaces sit under the
     * NAMESPACE_SELECTOR prefix and the two single values under ALL_PREFERENCES_SELECTOR.
     */
    static final List<String> itemsToQuery = new ArrayList<String>();
    static
    {
        itemsToQuery.add("names/watcher");
        itemsToQuery.add("names/unssecurity");
        itemsToQuery.add("names/unsgeored");
        itemsToQuery.add("values/common.UserName");
        itemsToQuery.add("values/common.DomainName");
    };
    
    /**
     * preferencesChanged puts this prefix before a changed preference name to reload only that
     * value.
     */
    public static final String ALL_PREFERENCES_SELECTOR = "values";
    public static final String NAMESPACE_SELECTOR = "names";

    public static final String PREFERENCES_SELECTOR_WATCHER = "watcher";
    public static final String PREFERENCES_SELECTOR_UNS_SECURITY = "unssecurity";
    public static final String PREFERENCES_SELECTOR_UNS_GEORED = "unsgeored";

    /**
     * Keys as they appear in the cursor's name column and therefore in the cached settings map.
     */
    public static final String PREFERENCES_LOCATION_PORT = "watcher.LocServerPort";
    public static final String PREFERENCES_PRESENCE_PORT = "watcher.PresServerPort";
    
    

    public static final String PREFERENCES_CERT_VALIDATION_OPTION = "unssecurity.CertValidationOption";
    public static final String PREFERENCES_CERT_FINGERPRINT = "unssecurity.CertFingerprint";
    public static final String PREFERENCES_CERT_HOSTNAME = "unssecurity.CertHostname";

    public static final String PREFERENCES_REDUNDANT_SERVER_IP = "unsgeored.RedundantServerIP";
    public static final String PREFERENCES_PRIMARY_SERVER_IP = "unsgeored.ServerIP";

    public static final String PREFERENCES_IS_TLS_ENABLED = "unssecurity.IsTls";
    /**
     * isTlsEnabled treats only this exact value as disabled; any other value counts as enabled.
     */
    public static final String TLS_DISABLED_VALUE = "0";

    public static final String PREFERENCES_USER_NAME = "common.UserName";
    public static final String PREFERENCES_DOMAIN_NAME = "common.DomainName";
}
