/*
 * Builds the network stack behind one watcher registration, and the connection maintainers that
 * receive this factory. The location and presence builders follow the same steps. First they
 * create a cancellation-data factory that turns a Registration into a REMOVED record, and a URI
 * builder shared by the UnsConnection and the GeoRedConnectionHandler. Next comes an UnsConnection
 * assembled from the socket factory, parser, authenticator and configuration. Finally a
 * RetryWatcherConnection wraps it with a retry strategy, the geo-redundancy handler, the
 * registration and the observer. A WatcherCallback then forwards parsed data, tagged with the
 * registration id, and events to the WatcherListener. getConnectionMaintainer passes this factory
 * into each ConnectionMaintainer it creates.
 */
package com.zalvidor.cs.internal.ww.clientapi;

import android.content.Context;

import com.zalvidor.cs.internal.wirelesswatchers.events.Event;
import com.zalvidor.cs.internal.wirelesswatchers.interfaces.WatcherListener;
import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;
import com.zalvidor.cs.internal.wirelesswatchers.model.SubscriptionData;
import com.zalvidor.cs.internal.wirelesswatchers.model.UnsData;
import com.zalvidor.cs.internal.wirelesswatchers.model.location.LocationData;
import com.zalvidor.cs.internal.wirelesswatchers.model.presence.PresenceData;
import com.zalvidor.cs.internal.ww.auth.CachedAuthenticator;
import com.zalvidor.cs.internal.ww.configuration.ConfigurationProvider;
import com.zalvidor.cs.internal.ww.connection.ConnectionMaintainer;
import com.zalvidor.cs.internal.ww.connection.ConnectionObserver;
import com.zalvidor.cs.internal.ww.connection.IFSMConnectionMaintainer;
import com.zalvidor.cs.internal.ww.connection.LocationUriBuilder;
import com.zalvidor.cs.internal.ww.connection.PresenceUriBuilder;
import com.zalvidor.cs.internal.ww.connection.ServerAddressManager;
import com.zalvidor.cs.internal.ww.logic.FSMConnectionMaintainer;
import com.zalvidor.cs.internal.ww.network.UnsConnection;
import com.zalvidor.cs.internal.ww.network.UnsNetworkClosureHandler;
import com.zalvidor.cs.internal.ww.network.socket.UnsSocketFactory;
import com.zalvidor.cs.internal.ww.parser.LocationMessageParser;
import com.zalvidor.cs.internal.ww.parser.PresenceMessageParser;
import com.zalvidor.cs.internal.ww.registrations.WatcherCallback;
import com.zalvidor.cs.internal.ww.registrations.WatcherConnection;
import com.zalvidor.cs.internal.ww.retry.GeoRedConnectionHandler;
import com.zalvidor.cs.internal.ww.retry.RetryStrategyFactory;
import com.zalvidor.cs.internal.ww.retry.RetryWatcherConnection;
import com.zalvidor.cs.internal.ww.retry.UnsDataFactory;
import com.zalvidor.cs.internal.ww.utilities.ObjectFactory;
import com.zalvidor.cs.internal.ww.utilities.SingletonFactory;

import java.security.spec.InvalidParameterSpecException;
import java.util.List;

/**
 * 1) Factory that creates the whole connection stack for a single connection,
 * including stack:
 * </p> 1) {@link WatcherConnection}
 * </p> 2) {@link RetryWatcherConnection}
 * </p> 3) {@link UnsConnection}
 * </p> 4) {@link GeoRedConnectionHandler}
 * </p>
 *
 * 2) Factory that creates an {@link IFSMConnectionMaintainer} for handling one of the two location/presence maintainers at a time.
 *
 */
public class WatcherConnectorFactory
{
    /**
     * Creates a single connection for Location.
     *
     * @param socketFactory
     *            factory used to create the socket for the connection itself
     * @param configurationProvider
     *            provider of the connection configuration
     * @param listener
     *            callback that {@link WatcherConnection} uses to send events back
     * @param registration
     *            object holding {@link Registration} information used by this connection
     * @return a watcher connection responsible for driving the connection itself
     */
    public WatcherConnection<LocationData> getLocationConnection(UnsSocketFactory socketFactory, ConfigurationProvider configurationProvider,
            final WatcherListener listener, final Registration registration, ConnectionObserver connectionObserver, CachedAuthenticator authenticator, boolean deliverRawJsonMsg)
    {
        // Handed to the UnsConnection; for a Registration it builds a LocationData with error code
        // REMOVED and the registration id as address, so a registration with id u1 yields address
        // u1.
        UnsDataFactory<LocationData> locationDataFactory = new UnsDataFactory<LocationData>()
        {
            @Override
            public LocationData toCancellationData(Registration msg) throws InvalidParameterSpecException
            {
                return new LocationData.Builder()
                        .setErrorCode(UnsData.StatusCode.REMOVED)
                        .setAddress(msg.id).build();
            }
        };

        // The same builder instance goes to both the UnsConnection and the GeoRedConnectionHandler
        // below, so both work from one object.
        LocationUriBuilder locationMessageBuilder = new LocationUriBuilder();

        // Create the connection object
        UnsConnection<LocationData> unsConnection = new UnsConnection.Builder<LocationData>().setSocketFactory(socketFactory)
                .setUnsNetworkClosureHandler(new UnsNetworkClosureHandler())
                .setMessageParser(new LocationMessageParser(deliverRawJsonMsg)).setUriBuilder(locationMessageBuilder)
                .setUnsDataFactory(locationDataFactory)
                .setAuthenticator(authenticator)
                .setConfigurationProvider(configurationProvider)
                .build();

        // Create the geored handler
        GeoRedConnectionHandler geoRedConnectionHandler = new GeoRedConnectionHandler(locationMessageBuilder, new ServerAddressManager());

        // The caller gets the RetryWatcherConnection and reaches the UnsConnection only through
        // it; getRetryStrategyInstance() is called once for each connection built.
        WatcherConnection<LocationData> connection = new RetryWatcherConnection<>(unsConnection, RetryStrategyFactory.getRetryStrategyInstance(),
                geoRedConnectionHandler, registration, connectionObserver);

        // Generate callback for location messages
        WatcherCallback<LocationData> callback = new WatcherCallback<LocationData>()
        {

            // Each data batch is wrapped with the id of the registration this connection was built
            // for, so the listener can tell connections apart.
            @Override
            public void onWatcherData(List<LocationData> unsData)
            {
                listener.onLocationData(new SubscriptionData<LocationData>(registration.id, unsData));
            }

            @Override
            public void onEvent(Event event)
            {
                // Events pass through as they are, without the registration id.
                listener.onLocationEvent(event);
            }
        };

        // The callback is attached before the connection is returned, so a caller never receives a
        // connection without one.
        connection.setWatcherCallback(callback);

        return connection;
    }

    /**
     * Presence counterpart of getLocationConnection: the same steps with PresenceUriBuilder,
     * PresenceMessageParser and PresenceData, reporting through the listener's presence methods.
     */
    public WatcherConnection<PresenceData> getPresenceConnection(UnsSocketFactory socketFactory, ConfigurationProvider configurationProvider,
            final WatcherListener listener, final Registration registration, ConnectionObserver connectionObserver, CachedAuthenticator authenticator, boolean deliverRawNotification)
    {

        UnsDataFactory<PresenceData> presenceDataFactory = new UnsDataFactory<PresenceData>()
        {
            @Override
            public PresenceData toCancellationData(Registration msg) throws InvalidParameterSpecException
            {
                // Presence cancellation record: status REMOVED, with the registration id as
                // presentity user id.
                return PresenceData.getBuilder().setStatusCode(UnsData.StatusCode.REMOVED).setPresentityUserId(msg.id).build();
            }
        };

        // As in the location builder, this one instance is shared by the UnsConnection and the
        // GeoRedConnectionHandler.
        PresenceUriBuilder locationMessageBuilder = new PresenceUriBuilder();

        // Create the connection object
        UnsConnection<PresenceData> unsConnection = new UnsConnection.Builder<PresenceData>().setSocketFactory(socketFactory)
                .setUnsNetworkClosureHandler(new UnsNetworkClosureHandler())
                .setMessageParser(new PresenceMessageParser(deliverRawNotification)).setUriBuilder(locationMessageBuilder).setUnsDataFactory(presenceDataFactory)
                .setAuthenticator(authenticator)
                .setConfigurationProvider(configurationProvider)
                .build();

        // Create the geored handler
        GeoRedConnectionHandler geoRedConnectionHandler = new GeoRedConnectionHandler(locationMessageBuilder, new ServerAddressManager());

        WatcherConnection<PresenceData> connection = new RetryWatcherConnection<>(unsConnection, RetryStrategyFactory.getRetryStrategyInstance(),
                geoRedConnectionHandler, registration, connectionObserver);

        WatcherCallback<PresenceData> callback = new WatcherCallback<PresenceData>()
        {

            @Override
            public void onWatcherData(List<PresenceData> unsData)
            {
                // Data is wrapped with registration.id and delivered to onPresenceData.
                listener.onPresenceData(new SubscriptionData<PresenceData>(registration.id, unsData));
            }

            @Override
            public void onEvent(Event event)
            {
                listener.onPresenceEvent(event);
            }
        };

        connection.setWatcherCallback(callback);

        return connection;
    }

    /**
     * Each call builds a new ConnectionMaintainer with fresh ObjectFactory, UnsSocketFactory and
     * FSMConnectionMaintainer instances, plus this factory and the object from
     * SingletonFactory.getInstance(context); BaseWatcherClient calls it twice on every init, once
     * for each registration type.
     */
    public IFSMConnectionMaintainer getConnectionMaintainer(WatcherListener apiClient, Context context, IFSMConnectionMaintainer.RegistrationType registrationType, boolean deliverRawJsonMsg)
    {
        return new ConnectionMaintainer(apiClient, this,
                SingletonFactory.getInstance(context), new ObjectFactory(),
                new UnsSocketFactory(), registrationType,
                new FSMConnectionMaintainer(),deliverRawJsonMsg);
    }
}
