/*
 * Adapts a ServerConnection to a single Registration. The constructor registers this object as the
 * server connection's callback. Start and stop calls are forwarded to the server, with the stored
 * registration passed on start. Data and events coming back are relayed to a separately set
 * WatcherCallback. setWatcherCallback must be called before the server delivers anything, because
 * both relays dereference that field directly.
 */
package com.zalvidor.cs.internal.ww.registrations;

import com.zalvidor.cs.internal.wirelesswatchers.events.Event;
import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;
import com.zalvidor.cs.internal.wirelesswatchers.model.UnsData;
import com.zalvidor.cs.internal.ww.connection.ServerConnection;

import java.util.List;

public abstract class BaseWatcherConnection<T extends UnsData> implements WatcherConnection<T> {

    protected Registration registration;
    protected WatcherCallback<T> watcherCallback;
    protected ServerConnection<T> serverConnection;

    public BaseWatcherConnection(ServerConnection serverConnection, Registration registration) {
        this.serverConnection = serverConnection;
        this.registration = registration;

        this.serverConnection.setWatcherCallback(this);
    }

    @Override
    public void setWatcherCallback(WatcherCallback<T> watcherCallback) {
        this.watcherCallback = watcherCallback;
    }

    @Override
    public void establishConnection() {
        serverConnection.establishConnection(registration);
    }

    @Override
    public void terminateConnection() {
        serverConnection.terminateConnection();
    }

    @Override
    public void onWatcherData(List<T> unsData) {
        watcherCallback.onWatcherData(unsData);
    }

    @Override
    public void onEvent(Event event) {
        // The event is passed through obtain with this connection's registration before the outer
        // callback sees it.
        watcherCallback.onEvent(event.obtain(registration));
    }
}
