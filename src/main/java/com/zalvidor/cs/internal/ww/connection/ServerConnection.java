package com.zalvidor.cs.internal.ww.connection;

import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;
import com.zalvidor.cs.internal.wirelesswatchers.model.UnsData;
import com.zalvidor.cs.internal.ww.registrations.WatcherCallback;

/**
 * Generic interface for a server connections. Abstracts the registration type.
 *
 * @param <T> A class derived from UnsData representing the data received from the server
 *            to be forwarded.
 *
 * @see UnsData
 */
public interface ServerConnection<T extends UnsData> extends WatcherCallback<T>
{
    /**
     * Opens the connection.
     */
    public void establishConnection( Registration registration );

    /**
     * Closes the connection.
     */
    public void terminateConnection();

    /**
     * Set WatcherCallback object handling received data
     *
     * @param watcherCallback A WatcherCallback instance.
     */
    public void setWatcherCallback( WatcherCallback<T> watcherCallback );
}
