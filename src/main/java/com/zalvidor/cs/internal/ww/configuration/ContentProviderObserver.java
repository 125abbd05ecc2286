/*
 * Contract for watching provider paths and forwarding changed preference names.
 */
package com.zalvidor.cs.internal.ww.configuration;

import java.util.List;

public interface ContentProviderObserver
{
    void init(List<String> queries, ValuesChangedObserver observer);
    void deinit();
}
