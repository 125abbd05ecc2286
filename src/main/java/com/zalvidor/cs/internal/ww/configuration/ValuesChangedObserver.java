package com.zalvidor.cs.internal.ww.configuration;

/**
 * Receives information about changes in preferences
 */
public interface ValuesChangedObserver
{
    /**
     * preferenceName is the last path segment of the changed URI, such as "common.UserName".
     */
    void preferencesChanged(String preferenceName);
}
