/*
 * Gives BaseContentProvider the shared DbSettingsProvider singleton as its storage.
 */
package com.zalvidor.ns.common.settingsprovider;

import android.content.SharedPreferences;

public class SettingsContentProvider extends BaseContentProvider {
    /**
     * {@inheritDoc}
     *
     * @see com.zalvidor.ns.common.settingsprovider.BaseContentProvider#getSharedPrefsAndRegisterListener(android.content.SharedPreferences.OnSharedPreferenceChangeListener)
     */
    @Override
    protected SettingsProvider getSharedPrefsAndRegisterListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener ) {
        DbSettingsProvider settingsProvider = DbSettingsProvider.getInstance( getContext() );
        // Registering here lets each setting write that DbSettingsProvider broadcasts reach
        // BaseContentProvider's change handler, which then notifies content URI observers.
        settingsProvider.registerOnPreferenceChangedListener( listener );
        return settingsProvider;
    }
}
