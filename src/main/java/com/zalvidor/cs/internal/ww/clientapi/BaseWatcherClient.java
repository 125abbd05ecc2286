/*
 * Exposes the WatcherClient API over two independent connection maintainers, one for location and
 * one for presence, both built by the injected WatcherConnectorFactory. init must be called first:
 * it stores the listener and the application context, deinits any maintainer left from an earlier
 * init, then creates and starts a fresh pair. Register and unregister calls become events
 * (EventRegisterRequest, EventUnregisterRequest, EventUnregisterAllRequest) passed to the matching
 * maintainer's handleEvent, and registration queries are read back from that maintainer. Register
 * and query calls throw before init, while unregister calls do nothing until a maintainer exists.
 */
package com.zalvidor.cs.internal.ww.clientapi;

import android.content.Context;

import com.zalvidor.cs.internal.wirelesswatchers.interfaces.WatcherClient;
import com.zalvidor.cs.internal.wirelesswatchers.interfaces.WatcherListener;
import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;
import com.zalvidor.cs.internal.ww.connection.IFSMConnectionMaintainer;
import com.zalvidor.cs.internal.ww.logic.events.EventRegisterRequest;
import com.zalvidor.cs.internal.ww.logic.events.EventUnregisterAllRequest;
import com.zalvidor.cs.internal.ww.logic.events.EventUnregisterRequest;
import com.zalvidor.cs.internal.ww.utilities.NamedThreadFactory;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Low level implementation of {@link WatcherClient} that drives the Location and Presence watcher connections.
 */
public final class BaseWatcherClient implements WatcherClient
{
    /**
     * Executor used to close sockets.
     */
    public static ExecutorService socketFinishExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("SOCKET_FINISH"));
    /**
     * Factory used to create connectors.
     */
    private final WatcherConnectorFactory       connectionFactory;

    /**
     * Both stay null until the first init, and each init replaces them only after calling deinit
     * on the previous ones.
     */
    private IFSMConnectionMaintainer            locationConnectionMaintainer;
    private IFSMConnectionMaintainer            presenceConnectionMaintainer;

    /**
     * Static, so all instances share it and the last init wins; it is held weakly so the client
     * does not keep the context alive.
     */
    private static WeakReference<Context>       applicationContext;
    private WatcherListener                     watcherListener;

    public BaseWatcherClient(WatcherConnectorFactory connectionFactory)
    {
        this.connectionFactory = connectionFactory;
    }

    /**
     * The reference is null until some instance's init has run, and get() returns null once the
     * context has been collected.
     */
    public static Context getApplicationContext()
    {
        return applicationContext.get();
    }


    @Override
    public void init(Context context, WatcherListener watcherListener, boolean deliverRawNotification)
    {
        this.watcherListener = watcherListener;
        // Stored before the maintainers are built, because both factory calls below read it back
        // through applicationContext.get().
        this.applicationContext = new WeakReference<Context>(context.getApplicationContext());

        // init location
        if (locationConnectionMaintainer != null)
        {
            // Calling deinit before replacing the maintainer keeps a repeated init from leaving
            // the old location maintainer running.
            locationConnectionMaintainer.deinit();
        }
        locationConnectionMaintainer = connectionFactory.getConnectionMaintainer(watcherListener, applicationContext.get(), IFSMConnectionMaintainer.RegistrationType.LOCATION, deliverRawNotification);
        locationConnectionMaintainer.init();

        // init presence
        if (presenceConnectionMaintainer != null)
        {
            presenceConnectionMaintainer.deinit();
        }
        presenceConnectionMaintainer = connectionFactory.getConnectionMaintainer(watcherListener, applicationContext.get(), IFSMConnectionMaintainer.RegistrationType.PRESENCE, deliverRawNotification);
        presenceConnectionMaintainer.init();
    }

    @Override
    public void registerLocation(List<Registration> registrations)
    {
        // The init check runs before the emptiness check, so an uninitialised client reports
        // IllegalStateException even for an empty list.
        assertLocationInitialised();
        assertRegistrationListNotEmpty(registrations);
        locationConnectionMaintainer.handleEvent(new EventRegisterRequest(registrations));
    }

    @Override
    public void registerPresence(List<Registration> registrations)
    {
        assertPresenceInitialised();
        assertRegistrationListNotEmpty(registrations);
        presenceConnectionMaintainer.handleEvent(new EventRegisterRequest(registrations));
    }

    @Override
    public List<Registration> getLocationRegistrations()
    {
        assertLocationInitialised();
        return locationConnectionMaintainer.getRegistrations();
    }

    @Override
    public List<Registration> getPresenceRegistrations()
    {
        assertPresenceInitialised();
        return presenceConnectionMaintainer.getRegistrations();
    }

    @Override
    public void unregisterLocation(List<Registration> registrations)
    {
        // Unlike register, this path has no init check and no emptiness check, so before init the
        // call is a no-op.
        if (locationConnectionMaintainer != null)
        {
            locationConnectionMaintainer.handleEvent(new EventUnregisterRequest(registrations));
        }
    }

    @Override
    public void unregisterPresence(List<Registration> registrations)
    {
        if (presenceConnectionMaintainer != null)
        {
            presenceConnectionMaintainer.handleEvent(new EventUnregisterRequest(registrations));
        }
    }

    @Override
    public void unregisterAll()
    {
        // Each side is checked on its own, so one maintainer is cleared even if the other does not
        // exist.
        if (locationConnectionMaintainer != null)
        {
            locationConnectionMaintainer.handleEvent(new EventUnregisterAllRequest());
        }
        if (presenceConnectionMaintainer != null)
        {
            presenceConnectionMaintainer.handleEvent(new EventUnregisterAllRequest());
        }
    }

    private void assertLocationInitialised()
    {
        // init sets both fields, so either one being null means init has not run for this side.
        if (watcherListener == null || locationConnectionMaintainer == null)
        {
            throw new IllegalStateException("init() has to be called prior to using Location");
        }
    }

    private void assertPresenceInitialised()
    {
        if (watcherListener == null || presenceConnectionMaintainer == null)
        {
            throw new IllegalStateException("init() has to be called prior to using Presence");
        }
    }

    private void assertRegistrationListNotEmpty(List<Registration> registrations)
    {
        // A null list fails here with NullPointerException rather than this
        // IllegalArgumentException.
        if (registrations.isEmpty())
        {
            throw new IllegalArgumentException("Cannot register with empty registration list!");
        }
    }
}
