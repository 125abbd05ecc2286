/*
 * Keeps the WebSocket connection checked with a client-driven heartbeat. Opening schedules a ping
 * 20 s later, and sending it arms a 10 s pong deadline. Each pong cancels that deadline and queues
 * the next ping. A missed deadline drops the link with code 1006 and no close handshake. One
 * scheduledTask slot holds whichever task is pending, behind synchronized methods, since pings run
 * on the scheduler thread and pongs arrive on the socket thread.
 */
package com.zalvidor.cs.internal.ww.network.socket;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;
import org.java_websocket.framing.PingFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link UnsSocket} that keeps the connection alive.<br> A ping is sent periodically; when no pong
 * is received in time the connection is closed.
 */
public class KeepAliveNetworkSocket extends NetworkSocket {
    private static final Logger LOGGER = LoggerFactory.getLogger(KeepAliveNetworkSocket.class);

    private static final int KEEP_ALIVE_TIMEOUT = 10_000;  // ms
    private static final int PING_INTERVAL_IN_MS = 20_000;
    /**
     * Owned by this socket: cleanupScheduler shuts it down on close or error, so it cannot serve a
     * later connection.
     */
    private final ScheduledExecutorService scheduler;
    /**
     * Holds only the most recently scheduled task, either the next ping or the pong deadline, and
     * is what cancelScheduledTask cancels.
     */
    private ScheduledFuture<?> scheduledTask;

    public KeepAliveNetworkSocket(URI serverUri, Map<String, String> headers, Callback unsSocketCallback, ScheduledExecutorService scheduler) {
        super(serverUri, headers, unsSocketCallback);
        this.scheduler = scheduler;
    }

    /**
     * Runs on the scheduler thread when no pong came within KEEP_ALIVE_TIMEOUT of a ping; closing
     * this way ends in onClose, which stops the scheduler.
     */
    private Runnable pongTimeout = new Runnable() {
        @Override
        public void run() {
            LOGGER.warn("Socket connection broken: keepalive not received on time");

            // explicitly close connection without waiting for close frame
            closeConnection(NETWORK_SOCKET_SERVER_INIT_CLOSE, "Socket connection broken: keepalive not received on time");
        }
    };

    private Runnable ping = new Runnable() {
        @Override
        public void run() {
            // each sent ping has defined time to receive pong.
            schedulePongTimeoutGuard();

            // Sent only after the guard is armed, so a pong that returns at once finds the guard
            // in scheduledTask and cancels it.
            sendPing();
        }
    };

    public void sendPing() {
        LOGGER.debug("Sending ping");

        FramedataImpl1 ping = new PingFrame();
        ping.setFin(true);

        getConnection().sendFrame(ping);
    }

    /**
     * Example: a pong at 21 s for a ping sent at 20 s cancels the deadline due at 30 s and queues
     * the next ping for 41 s.
     */
    private synchronized void schedulePingAndCancelOngoingTasks() {
        // cancel pending ping or pong timeout
        cancelScheduledTask();

        // new ping in PING_INTERVAL_IN_MS
        scheduledTask = scheduler.schedule(ping, PING_INTERVAL_IN_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void schedulePongTimeoutGuard() {
        scheduledTask = scheduler.schedule(pongTimeout, KEEP_ALIVE_TIMEOUT, TimeUnit.MILLISECONDS);
    }

    private synchronized void cancelScheduledTask() {
        if (scheduledTask != null) {
            LOGGER.debug("Cancelling scheduled task");
            // false lets a task that is already running finish instead of interrupting it.
            boolean result = scheduledTask.cancel(false);
            LOGGER.debug("Cancelling result: " + result);
        }
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        // A socket marked for closing that still completes its handshake is closed normally, never
        // reports onOpen to the callback and never starts pinging.
        if (isMarkedToBeClosed) {
            LOGGER.debug("KeepAlive onOpen() suppressed: " + this);

            // connection was opened, thus close it explicitly with normal closure
            close(NETWORK_SOCKET_NORMAL_CLOSURE, NETWORK_SOCKET_CLOSED_BY_CLIENT_MSG);
        } else {
            super.onOpen(serverHandshake);

            // ping in PING_INTERVAL_IN_MS so we know the connection is alive
            schedulePingAndCancelOngoingTasks();
        }
    }

    @Override
    public void onMessage(String message) {
        if (isMarkedToBeClosed) {
            LOGGER.debug("KeepAlive onMessage() suppressed: " + this + "\n" + message);
        } else {
            super.onMessage(message);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        cleanupScheduler();

        if (isMarkedToBeClosed) {
            LOGGER.debug("KeepAlive onClose() suppressed: " + this);
        } else {
            super.onClose(code, reason, remote);
        }
    }

    @Override
    public void onError(Exception errorOccurred) {
        cleanupScheduler();

        if (!isMarkedToBeClosed) {
            super.onError(errorOccurred);
        }
    }

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata f) {
        super.onWebsocketPing(conn, f);
        LOGGER.debug("Ping from server received");
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        super.onWebsocketPong(conn, f);
        LOGGER.debug("Pong received");

        // pong received, cancel timeout and schedule new ping
        schedulePingAndCancelOngoingTasks();
    }

    private void cleanupScheduler() {
        cancelScheduledTask();

        if (!scheduler.isShutdown()) {
            LOGGER.debug("Shutting down scheduler");
            // shutdownNow drops queued tasks and interrupts a running one; the isShutdown check
            // keeps repeated close and error events from doing this twice.
            scheduler.shutdownNow();
        }
    }
}
