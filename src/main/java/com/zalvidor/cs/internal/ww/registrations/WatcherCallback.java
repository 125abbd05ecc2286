/*
 * Receives the two kinds of output of a watcher connection: batches of data items and events.
 */
package com.zalvidor.cs.internal.ww.registrations;

import com.zalvidor.cs.internal.wirelesswatchers.events.Event;
import com.zalvidor.cs.internal.wirelesswatchers.model.UnsData;

import java.util.List;

public interface WatcherCallback<T extends UnsData> {

    void onWatcherData(List<T> unsDatas);

    void onEvent(Event event);
}
