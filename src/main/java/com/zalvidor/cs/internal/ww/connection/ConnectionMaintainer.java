package com.zalvidor.cs.internal.ww.connection;

import com.zalvidor.cs.internal.wirelesswatchers.events.Event;
import com.zalvidor.cs.internal.wirelesswatchers.interfaces.WatcherListener;
import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;
import com.zalvidor.cs.internal.wirelesswatchers.model.UnsData;
import com.zalvidor.cs.internal.ww.auth.CachedAuthenticator;
import com.zalvidor.cs.internal.ww.clientapi.WatcherConnectorFactory;
import com.zalvidor.cs.internal.ww.configuration.ConfigurationException;
import com.zalvidor.cs.internal.ww.configuration.ConfigurationObserver;
import com.zalvidor.cs.internal.ww.configuration.ConfigurationProvider;
import com.zalvidor.cs.internal.ww.logic.FSMConnectionMaintainer;
import com.zalvidor.cs.internal.ww.logic.events.EventConfigurationChanged;
import com.zalvidor.cs.internal.ww.logic.events.EventConnectionEstablished;
import com.zalvidor.cs.internal.ww.logic.events.EventInitialSetupRequest;
import com.zalvidor.cs.internal.ww.logic.events.EventNetworkAvailable;
import com.zalvidor.cs.internal.ww.logic.events.EventNetworkLost;
import com.zalvidor.cs.internal.ww.logic.states.StateInitSetup;
import com.zalvidor.cs.internal.ww.network.socket.UnsSocketFactory;
import com.zalvidor.cs.internal.ww.registrations.RegisterStrategy;
import com.zalvidor.cs.internal.ww.registrations.WatcherConnection;
import com.zalvidor.cs.internal.ww.retry.RetryActor;
import com.zalvidor.cs.internal.ww.retry.RetryStrategy;
import com.zalvidor.cs.internal.ww.utilities.ObjectFactory;
import com.zalvidor.cs.internal.ww.utilities.SingletonFactory;
import com.zalvidor.cs.internal.ww.utilities.interfaces.IConnectivityStatusChangeCallback;
import com.zalvidor.cs.internal.ww.utilities.interfaces.IConnectivityStatusProvider;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSM;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class maintains a list of connections connected to the passed registration list.
 * Wireless Watchers provides two types of connection: location and presence.
 */
public class ConnectionMaintainer extends IFSMConnectionMaintainer
        implements IConnectivityStatusChangeCallback, ConfigurationObserver, ConnectionObserver {

    /**
     * Shared result for "nothing changed" in register. Callers must not modify it, because every
     * later unchanged call returns this same instance.
     */
    private static final List<Registration> EMPTY_REGISTRATIONS = new ArrayList<>();
    private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionMaintainer.class);
    private ServerConfig serverConfig;

    private final UnsSocketFactory unsSocketFactory;
    private final WatcherListener watcherApiClient;
    private final WatcherConnectorFactory connectionFactory;
    private final RegistrationType registrationType;
    private final boolean deliverRawNotification;
    private final ConfigurationProvider configurationProvider;
    private final IConnectivityStatusProvider networkChangeReceiver;
    private final RegisterStrategy registerStrategy;
    private final CachedAuthenticator authenticator;
    private final ObjectFactory objectFactory;
    private final FSMConnectionMaintainer fsmConnectionMaintainer;

    /**
     * Each managed registration maps to exactly one connection. Compound steps such as
     * check-then-remove lock on this map so they act as one unit.
     */
    private final Map<Registration, WatcherConnection<? extends UnsData>> mRegistrations;

    /**
     * Constructor.
     * @param watcherApiClient watcher callback
     * @param connectionFactory factory of watcher connections
     * @param singletonFactory singleton factory for UNS component
     * @param objectFactory provides the executor service
     * @param socketFactory socket creator
     * @param registrationType describes connection type: location or presence
     * @param fsmConnectionMaintainer state machine driving this maintainer
     * @param deliverRawNotification passed on to every created connection
     */
    public ConnectionMaintainer(WatcherListener watcherApiClient,
            WatcherConnectorFactory connectionFactory, SingletonFactory singletonFactory,
            ObjectFactory objectFactory, UnsSocketFactory socketFactory, RegistrationType registrationType,
            FSMConnectionMaintainer fsmConnectionMaintainer, boolean deliverRawNotification) {

        this.unsSocketFactory=socketFactory;
        this.watcherApiClient = watcherApiClient;
        this.connectionFactory = connectionFactory;
        this.registrationType = registrationType;
        this.deliverRawNotification = deliverRawNotification;
        this.configurationProvider = singletonFactory.getConfigurationProvider();
        this.networkChangeReceiver = singletonFactory.getConnectivityStatusProvider();
        this.registerStrategy = singletonFactory.getRegistrationStrategy();
        this.authenticator = singletonFactory.getAuthenticator();
        this.objectFactory = objectFactory;
        this.fsmConnectionMaintainer = fsmConnectionMaintainer;
        // Binds this maintainer to the state machine with StateInitSetup as the starting state. No
        // setup event is sent until init() runs.
        fsmConnectionMaintainer.init(this, new StateInitSetup());
        this.mRegistrations = Collections.synchronizedMap(new HashMap<Registration, WatcherConnection<? extends UnsData>>());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalvidor.cs.internal.ww.connection.IFSMConnectionMaintainer#
     * init()
     */
    @Override
    public void init() {
        // Registering for configuration changes before the setup event lets a change that arrives
        // during setup still reach the state machine.
        this.configurationProvider.register(this);
        getFSM().handleEvent(new EventInitialSetupRequest());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalvidor.cs.internal.ww.connection.IFSMConnectionMaintainer#
     * deinit()
     */
    @Override
    public void deinit() {
        // Callbacks are removed before teardown, so no configuration or network event drives the
        // state machine while connections close.
        this.configurationProvider.unregister(this);
        this.networkChangeReceiver.unregister(this);
        // getRegistrations returns a copy, so removing entries while iterating it cannot break the
        // loop.
        closeAndRemoveRegistrations(getRegistrations());
    }

    @Override
    public void onEvent(Event event) {

        // The event goes to the listener once per managed registration, not once overall. With no
        // registrations nothing is delivered. The loop variable itself is never read.
        for (@SuppressWarnings("unused") Registration registration : getRegistrations()) {
            // Any type other than LOCATION is treated as presence.
            if (getRegistrationType() == RegistrationType.LOCATION) {
                watcherApiClient.onLocationEvent(event);
            } else {
                watcherApiClient.onPresenceEvent(event);
            }
        }
    }

    @Override
    public boolean updateServerConfig() {

        boolean success = true;

        try {

            // Both addresses are read before serverConfig is replaced. If either read fails, the
            // fallback config is stored instead of a mix of old and new values.
            final String primary = this.configurationProvider.getServerIp();
            final String redundant = configurationProvider.getRedundantServerIp();
            this.serverConfig = new ServerConfig(primary, redundant);

        } catch (ConfigurationException e) {

            // On failure both addresses become empty strings, not null, and the method reports
            // false. Existing connections keep their old config until
            // updateAllConnectionsServerConfig runs.
            this.serverConfig = new ServerConfig("", "");

            LOGGER.error("Exception while trying to get server address ",
                    e.getMessage());

            success = false;
        }

        return success;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMOwner
     * #handleEvent(com.zalvidor.cs.internal.ww.utilities.interfaces.fsm
     * .IFSMEvent)
     */
    @Override
    public boolean handleEvent(IFSMEvent event) {
        return this.fsmConnectionMaintainer.handleEvent(event);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalvidor.cs.internal.ww.configuration.ConfigurationObserver
     * #configurationChanged ()
     */
    @Override
    public void configurationChanged() {
        this.fsmConnectionMaintainer.handleEvent(new EventConfigurationChanged());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalvidor.cs.internal.ww.utilities.interfaces.
     * IConnectivityStatusChangeCallback
     * #connectivityChanged(boolean)
     */
    @Override
    public void connectivityChanged(boolean isConnected) {
        // true maps to EventNetworkAvailable and false to EventNetworkLost.
        this.fsmConnectionMaintainer.handleEvent(isConnected ?
                                                    new EventNetworkAvailable() : new EventNetworkLost() );
    }

    /**
     * Returns FSM instance which controls ConnectionMaintainer.
     * @return finite state machine
     */
    public IFSM getFSM() {
        return this.fsmConnectionMaintainer;
    }

    /**
     * Returns registration type.
     * @return registration type
     */
    public RegistrationType getRegistrationType() {
        return this.registrationType;
    }

    /**
     * Returns {@link ConfigurationProvider}.
     * @return the configurationProvider
     */
    public ConfigurationProvider getConfigurationProvider() {
        return configurationProvider;
    }

    /**
     * Returns {@link IConnectivityStatusProvider}.
     * @return the networkChangeReceiver
     */
    public IConnectivityStatusProvider getConnectivityProvider() {
        return networkChangeReceiver;
    }

    /**
     * Registers watchers in UNS service. Both old and new registrations lists
     * are compared. Based on this comparison registrations missing from the new list
     * are removed and registrations that are new in the list are added.
     * @param registrations list of new registrations
     * @return list of registrations that were added, or an empty list if nothing changed
     */
    public List<Registration> register(List<Registration> registrations) {
        synchronized (this.mRegistrations) {
            // All strategy calls work on snapshots taken under the map lock, so the diff cannot
            // change between them.
            if (this.registerStrategy.hasChanged(getRegistrations(), registrations)) {
                // Compare old registration list with new one
                List<Registration> toRemove = this.registerStrategy.toRemove(getRegistrations(),
                        registrations);

                List<Registration> toAdd = this.registerStrategy.toAdd(getRegistrations(),
                        registrations);
                // Removals run before additions. New connections are configured here but not
                // established; the returned list can be passed to establishConnections.
                closeAndRemoveRegistrations(toRemove);
                createAndAddRegistrations(toAdd);

                return toAdd;
            }
            return EMPTY_REGISTRATIONS;
        }
    }

    /**
     * Unregisters watchers.
     * @param registrations list of registrations to unregister
     */
    public void unregister(List<Registration> registrations) {
        closeAndRemoveRegistrations(registrations);
    }

    /**
     * Clears registrations from all watchers.
     */
    public void clearAllRegistrations() {
        closeAndRemoveRegistrations(getRegistrations());
    }

    /**
     * Updates all connections with a proper ServerConfig object.
     */
    public void updateAllConnectionsServerConfig() {
        for (WatcherConnection<?> connection : getConnections()) {
            connection.updateWatcherConnection(this.serverConfig);
        }
    }

    /**
     * Attempts to establish connection - for all observers.
     */
    public void establishAllConnections() {
        for (WatcherConnection<?> connection : getConnections()) {
            connection.establishConnection();
        }
    }

    /**
     * Attempts every not empty supplied registration.
     * @param registrations - list of registrations intended to establish 
     *              connections
     */
    public void establishConnections(List<Registration> registrations) {
        for (Registration registration : registrations) {
            // Registrations that are not managed, whether never added or already removed, are
            // skipped.
            WatcherConnection<?> connection = mRegistrations.get(registration);
            if (connection != null) {
                connection.establishConnection();
            }
        }
    }

    /**
     * Sets retry strategy.
     * @param retryStrategy strategy to set
     */
    public void setRetryStrategy(RetryStrategy retryStrategy) {
        // Every connection from the factory must implement RetryActor, otherwise this cast throws
        // ClassCastException.
        for (WatcherConnection<?> connection : getConnections()) {
            ((RetryActor) connection)
                    .setRetryStrategy(retryStrategy);
        }
    }

    /**
     * Attempts to reconnect - for all observers.
     */
    public void reconnect() {
        // Same RetryActor precondition as setRetryStrategy.
        for (WatcherConnection<?> connection : getConnections()) {
            ((RetryActor) connection).reconnect();
        }
    }

    /**
     * Stops attempts to reconnect - for all observers.
     */
    public void cancelReconnect() {
        // Same RetryActor precondition as setRetryStrategy.
        for (WatcherConnection<?> connection : getConnections()) {
            ((RetryActor) connection).cancelReconnect();
        }
    }

    /**
     * Returns collection of all managed registrations.
     * @return list of managed registrations
     */
    public List<Registration> getRegistrations() {
        // Snapshot copy: later map changes do not show in it, and callers may modify it freely.
        return new ArrayList<>(mRegistrations.keySet());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalvidor.cs.internal.ww.connection.ConnectionObserver#
     * connectionFailure(com.zalvidor.cs.internal.wirelesswatchers.model
     * .Registration)
     */
    @Override
    public void connectionFailure(final Registration registration) {

        // Removal is handed to the executor, so the registration may still be in the map when this
        // returns. The entry is only dropped; terminateConnection is not called here.
        objectFactory.getExecutorService().execute(new Runnable() {

            @Override
            public void run() {
                synchronized (mRegistrations) {
                    mRegistrations.remove(registration);
                }
            }
        });
    }

    @Override
    public void connectionEstablished(Registration registration) {
        this.fsmConnectionMaintainer.handleEvent(new EventConnectionEstablished());
    }

    /**
     * Private helper method returning all managed connections.
     * @return collection of connections
     */
    private Collection<WatcherConnection<?>> getConnections() {
        // The double cast is needed because generics are invariant: Collection<WatcherConnection<?
        // extends UnsData>> is not assignable to Collection<WatcherConnection<?>>. This is a
        // snapshot copy of the values, not the live view.
        return new ArrayList<>((Collection<WatcherConnection<?>>) (Collection<?>) mRegistrations
                .values());
    }

    /**
     * Method to create specific connection corresponding to the registration type.
     * @param registration registration the connection is created for
     * @return connection object corresponding to registration type.
     **/
    private WatcherConnection<?> createConnection(Registration registration) {
        WatcherConnection<?> connection;
        // Any type other than PRESENCE produces a location connection.
        if (this.registrationType == RegistrationType.PRESENCE) {
            connection = this.connectionFactory.getPresenceConnection(unsSocketFactory,
                    configurationProvider, watcherApiClient, registration, this,
                    this.authenticator, this.deliverRawNotification);
        } else {
            connection = this.connectionFactory.getLocationConnection(unsSocketFactory,
                    configurationProvider, watcherApiClient, registration, this,
                    this.authenticator, this.deliverRawNotification);
        }
        return connection;
    }

    /**
     * Private helper method to terminate and remove connections of the supplied list of registrations.
     * @param registrations registrations to remove
     **/
    private void closeAndRemoveRegistrations(List<Registration> registrations) {
        synchronized (mRegistrations) {
            for (Registration registration : registrations) {
                // Unknown registrations are ignored, so duplicate or already removed entries in
                // the list do no harm.
                if (this.mRegistrations.containsKey(registration)) {
                    WatcherConnection<?> connection = this.mRegistrations
                            .get(registration);
                    // The connection is terminated before its entry leaves the map.
                    connection.terminateConnection();
                    this.mRegistrations.remove(registration);
                }
            }
        }
    }

    /**
     * Private helper method to create connections for registrations not yet managed.
     * @param registrations registrations to add
     **/
    private void createAndAddRegistrations(List<Registration> registrations) {
        for (Registration registration : registrations) {
            // An already managed registration keeps its existing connection, and duplicates in the
            // list create only one.
            if (!mRegistrations.containsKey(registration)) {
                WatcherConnection<?> connection = createConnection(registration);
                // The current serverConfig is applied before the connection is stored, so no
                // caller sees an unconfigured connection in the map.
                connection.updateWatcherConnection(this.serverConfig);
                mRegistrations.put(registration, connection);
            }
        }
    }

}
