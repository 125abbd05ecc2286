/*
 * A connection that can be started, stopped and reconfigured, and that also acts as a callback so
 * the server side can push data and events into it.
 */
package com.zalvidor.cs.internal.ww.registrations;

import com.zalvidor.cs.internal.wirelesswatchers.model.UnsData;
import com.zalvidor.cs.internal.ww.connection.ServerConfig;

public interface WatcherConnection<T extends UnsData> extends WatcherCallback<T> {

    void setWatcherCallback(WatcherCallback<T> watcherCallback);

    void establishConnection();

    void terminateConnection();

    void updateWatcherConnection(ServerConfig serverConfig);
}
