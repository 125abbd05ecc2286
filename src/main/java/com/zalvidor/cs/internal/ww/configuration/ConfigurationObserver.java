package com.zalvidor.cs.internal.ww.configuration;

/**
 * Implement this interface in order to monitor configuration changes.
 */
public interface ConfigurationObserver {
    /**
     * Notifies the observer that configuration changed.
     */
    void configurationChanged();
}
