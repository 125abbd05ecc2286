/*
 * Adds automatic recovery to a watcher connection. Every incoming event first goes through
 * manageRetry. A failure is classified by the current RetryStrategy and leads to dropping the
 * registration, switching to another geo-redundant address, or a delayed reconnect. A success
 * resets the address sequence and notifies the ConnectionObserver. Reconnects run on a
 * single-threaded scheduler that terminateConnection shuts down for good, so no reconnect can be
 * scheduled afterwards. The geo-redundancy handler calls back into this object as its RetryActor.
 */
package com.zalvidor.cs.internal.ww.retry;

import com.zalvidor.cs.internal.wirelesswatchers.events.Event;
import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;
import com.zalvidor.cs.internal.wirelesswatchers.model.UnsData;
import com.zalvidor.cs.internal.ww.connection.ConnectionObserver;
import com.zalvidor.cs.internal.ww.connection.ServerConfig;
import com.zalvidor.cs.internal.ww.connection.ServerConnection;
import com.zalvidor.cs.internal.ww.registrations.BaseWatcherConnection;
import com.zalvidor.cs.internal.ww.utilities.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryWatcherConnection<T extends UnsData> extends BaseWatcherConnection<T> implements RetryActor {

    private static final Logger LOGGER = LoggerFactory.getLogger(RetryWatcherConnection.class);
    /**
     * A single thread means scheduled reconnects run one after another, never concurrently with
     * each other.
     */
    private final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("RETRY"));
    /**
     * Holds only the most recently scheduled reconnect, which is the one cancelReconnect targets.
     */
    private ScheduledFuture<?> scheduledRetry;
    private RetryStrategy retryStrategy;
    private final GeoRedConnectionHandler georedHandler;
    private ConnectionObserver connectionObserver;
    /**
     * Guards retryStrategy so that setRetryStrategy cannot swap it in the middle of a retry
     * decision.
     */
    private ReentrantLock lock = new ReentrantLock();

    public RetryWatcherConnection(
            ServerConnection serverConnection,
            RetryStrategy retryStrategy,
            GeoRedConnectionHandler georedHandler,
            Registration registration,
            ConnectionObserver connectionObserver
    ) {
        super(serverConnection, registration);
        this.retryStrategy = retryStrategy;
        this.georedHandler = georedHandler;
        // Registers this object so that the handler's disconnect handling schedules its reconnects
        // here.
        this.georedHandler.setRetryActor(this);
        this.connectionObserver = connectionObserver;
    }

    @Override
    public void onEvent(Event event) {
        LOGGER.debug("onEvent: " + event);
        // This runs before the callback because strategies may change the event's status and
        // description, and the callback should see that updated state.
        manageRetry(event);
        super.onEvent(event);
    }

    private void manageRetry(Event event) {
        LOGGER.debug("Manage retry with event: " + event);
        if (!event.isSuccess()) {
            lock.lock();
            try {
                RetryStrategy.RetryStatus retry = retryStrategy.nextRetry(event);
                LOGGER.info("Retry status: " + retry);
                switch (retry) {
                case DROP_REGISTRATION:
                    terminateConnection();
                    // The connection is shut down before the observer hears of the failure, so
                    // later failures can no longer schedule reconnects.
                    connectionObserver.connectionFailure(getRegistration());
                    break;
                case RECONNECTION_LONG_RETRY:
                    // The handler picks the next address and calls reconnectAfter on this object,
                    // with either 1000 ms or this 300000 ms timeout.
                    georedHandler.handleDisconnect(retry.getTimeout());
                    break;
                case RECONNECTION_SHORT_RETRY:
                    reconnectAfter(retry.getTimeout());
                    break;
                case NO_NEED_TO_RETRY:
                    break;
                default:
                    LOGGER.debug("Unknown retry event received.");
                }
            } finally {
                lock.unlock();
            }
        } else {
            // Resetting after a success means the next disconnect walks the addresses from the
            // start again.
            georedHandler.handleConnect();
            connectionObserver.connectionEstablished(getRegistration());
        }
    }

    @Override
    public void reconnect() {
        reconnectAfter(0);
    }

    @Override
    public void reconnectAfter(int delay) {
        LOGGER.info("Scheduling reconnect after: " + delay + " milliseconds");
        // After terminateConnection the scheduler is shut down, so requests are logged and
        // ignored. The catch covers a shutdown that happens between this check and the schedule
        // call.
        if (scheduler.isShutdown()) {
            LOGGER.debug("Reconnect impossible. Resource was unregistered");
        } else try {
            scheduledRetry = scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    LOGGER.debug("Running scheduled reconnection");
                    establishConnection();
                }
            }, delay, TimeUnit.MILLISECONDS);
            LOGGER.debug("After scheduling a reconnect...");
        } catch (RejectedExecutionException e) {
            LOGGER.debug("Reconnect impossible. Resource was unregistered");
        }
    }

    @Override
    public void cancelReconnect() {
        LOGGER.debug("cancelReconnect");
        if (scheduledRetry != null) {
            LOGGER.debug("Cancelling scheduled retry");
            // Passing false lets a reconnect that is already running finish instead of
            // interrupting it.
            boolean result = scheduledRetry.cancel(false);
            LOGGER.debug("After cancelling a reconnect. Cancel result = " + result);
        }
    }

    @Override
    public void setRetryStrategy(RetryStrategy strategy) {
        lock.lock();
        try {
            LOGGER.debug("Setting retry strategy to : " + strategy.getClass().getSimpleName());
            retryStrategy = strategy;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void updateWatcherConnection(ServerConfig serverConfig) {
        georedHandler.init(serverConfig);
    }

    @Override
    public void terminateConnection() {
        // The reconnect is cancelled first, then shutdownNow also discards any other queued
        // reconnects, and only then is the server side closed.
        cancelReconnect();
        deinitReconnectScheduler();
        super.terminateConnection();
    }

    private void deinitReconnectScheduler() {
        if (!scheduler.isShutdown()) {
            LOGGER.debug("Shutting down scheduler");
            scheduler.shutdownNow();
        }
    }

    private Registration getRegistration() {
        return registration;
    }

}
