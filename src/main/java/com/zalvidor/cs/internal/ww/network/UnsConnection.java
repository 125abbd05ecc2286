/*
 * Manages one server connection and socket for a watcher. establishConnection asks the
 * CachedAuthenticator for a token, with this object as the request's TokenHandler.
 * subscribeWithToken then closes any previous socket, builds the URI, creates a socket that calls
 * back into this class, and connects. The socket callbacks onOpen, onMessage, onClose and onError
 * are turned into Event objects or parsed data for the WatcherCallback, so setWatcherCallback must
 * run before connecting or terminating. The socket and currentTokenRequest fields hold the single
 * live connection attempt, and instances are created only through Builder.
 */
package com.zalvidor.cs.internal.ww.network;

import com.google.gson.JsonParseException;
import com.zalvidor.cs.internal.wirelesswatchers.events.ConnectionStatus;
import com.zalvidor.cs.internal.wirelesswatchers.events.Event;
import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;
import com.zalvidor.cs.internal.wirelesswatchers.model.UnsData;
import com.zalvidor.cs.internal.ww.auth.CachedAuthenticator;
import com.zalvidor.cs.internal.ww.auth.TokenHandler;
import com.zalvidor.cs.internal.ww.auth.TokenRequest;
import com.zalvidor.cs.internal.ww.clientapi.BaseWatcherClient;
import com.zalvidor.cs.internal.ww.configuration.ConfigurationException;
import com.zalvidor.cs.internal.ww.configuration.ConfigurationProvider;
import com.zalvidor.cs.internal.ww.connection.ServerConnection;
import com.zalvidor.cs.internal.ww.connection.UnsUriBuilder;
import com.zalvidor.cs.internal.ww.entities.TerminationReason;
import com.zalvidor.cs.internal.ww.network.socket.NetworkSocket;
import com.zalvidor.cs.internal.ww.network.socket.UnsSocket;
import com.zalvidor.cs.internal.ww.network.socket.UnsSocketFactory;
import com.zalvidor.cs.internal.ww.parser.MessageParser;
import com.zalvidor.cs.internal.ww.registrations.WatcherCallback;
import com.zalvidor.cs.internal.ww.retry.UnsDataFactory;

import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.spec.InvalidParameterSpecException;
import java.util.List;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnsConnection<T extends UnsData> implements ServerConnection<T>, UnsSocket.Callback, TokenHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(UnsConnection.class);

    /**
     * Milliseconds the background close task waits for a still-opening socket before checking
     * whether it can be closed properly.
     */
    private final static int SOCKET_NOT_READY_YET_TIMEOUT = 500;

    private final UnsSocketFactory socketFactory;
    /**
     * Replaced on each subscribeWithToken call. The previous socket is closed first, so at most
     * one socket per instance is meant to be active.
     */
    private UnsSocket socket;
    private final UnsClosureHandler unsNetworkClosureHandler;
    private final MessageParser messageParser;
    private final UnsUriBuilder uriBuilder;
    private final CachedAuthenticator authenticator;
    private final ConfigurationProvider configurationProvider;

    /**
     * The one outstanding token request. It is dropped from the authenticator before a new one is
     * made and on termination.
     */
    private TokenRequest currentTokenRequest;
    private WatcherCallback<T> watcherCallback;

    private UnsConnection(UnsSocketFactory socketFactory,
            UnsClosureHandler unsNetworkClosureHandler,
            MessageParser<T> messageParser, UnsUriBuilder uriBuilder,
            CachedAuthenticator cachedAuthenticator, ConfigurationProvider configurationProvider) {
        this.socketFactory = socketFactory;
        this.unsNetworkClosureHandler = unsNetworkClosureHandler;
        this.messageParser = messageParser;
        this.uriBuilder = uriBuilder;
        this.authenticator = cachedAuthenticator;
        this.configurationProvider = configurationProvider;
    }

    @Override
    public void establishConnection(Registration registration) {
        LOGGER.debug("Establishing connection with registration: " + registration);
        // Drops any earlier token request first, so only the latest registration's request stays
        // with the authenticator.
        clearTokenRequestIfExists();

        currentTokenRequest = new TokenRequest(this, registration);
        authenticator.requestToken(BaseWatcherClient.getApplicationContext(), currentTokenRequest);
    }

    @Override
    public void terminateConnection() {
        // The UNREGISTERED event goes to the callback before the token request is dropped and the
        // socket closed, so listeners learn of the unregistration even if the socket was never
        // opened.
        watcherCallback.onEvent(new Event(NetworkSocket.NETWORK_SOCKET_NORMAL_CLOSURE, ConnectionStatus.UNREGISTERED, "User unregistered resource"));
        clearTokenRequestIfExists();
        closeSocketIfOpen(socket);
    }

    @Override
    public void setWatcherCallback(WatcherCallback watcherCallback) {
        this.watcherCallback = watcherCallback;
    }

    @Override
    public void onWatcherData(List<T> unsData) {
        watcherCallback.onWatcherData(unsData);
    }

    @Override
    public void onEvent(Event event) {
        watcherCallback.onEvent(event);
    }

    @Override
    public void subscribeWithToken(Registration registration, String token) {
        final URI uri;
        try {
            // Closes any socket left from a previous subscription before a new one is created for
            // this registration.
            closeSocketIfOpen(socket);

            // URI building and socket creation can fail. Each catch logs the failure through
            // onError and then reports an UNREGISTERED event, so the caller always gets a result
            // for this subscription attempt.
            uri = uriBuilder.getUri(registration, configurationProvider);

            LOGGER.info("Connecting to URI " + uri + " with registration: " + registration);
            socket = socketFactory.createSocket(uri, token, this, configurationProvider);
            socket.connect();
        }
        catch (SocketException e) {
            onError(e);
            // A socket that can't be made counts as one that never connected; the other failures
            // are configuration errors.
            watcherCallback.onEvent(new Event(NetworkSocket.NETWORK_SOCKET_UNKNOWN_ERROR, ConnectionStatus.UNREGISTERED, e.getMessage()));
        }
        catch (JSONException e) {
            onError(e);
            watcherCallback.onEvent(new Event(Event.CONFIGURATION_ERROR, ConnectionStatus.UNREGISTERED, e.getMessage()));
        }
        catch (URISyntaxException e) {
            onError(e);
            watcherCallback.onEvent(new Event(Event.CONFIGURATION_ERROR, ConnectionStatus.UNREGISTERED, e.getMessage()));
        }
        catch (ConfigurationException e) {
            onError(e);
            watcherCallback.onEvent(new Event(Event.CONFIGURATION_ERROR, ConnectionStatus.UNREGISTERED, e.getMessage()));
        }
    }

    @Override
    public void tokenNotDelivered(String errorCode, String message) {
        // Token failure becomes an UNREGISTERED event carrying the authenticator's message and
        // error code.
        watcherCallback.onEvent(new Event(Event.TOKEN_RESPONSE_ERROR, ConnectionStatus.UNREGISTERED, message, errorCode));
    }

    @Override
    public void onOpen() {
        LOGGER.debug("Socket onOpen");
        // The only place that reports REGISTERED: a subscription counts as registered once the
        // socket opens, not when connect() is called.
        watcherCallback.onEvent(new Event(Event.SUCCESS, ConnectionStatus.REGISTERED, "Connection established."));
    }

    @Override
    public void onMessage(final String message) {
        try {
            LOGGER.debug("Socket onMessage " + message + "\nsocket: " + this.socket);

            // Dispatches on the parsed message type. Notifications are forwarded only when parsing
            // yields at least one item. A termination message becomes an UNREGISTERED event with
            // the reason's text and id. Other types are only logged.
            switch (messageParser.getMessageType(message)) {
            case NOTIFICATION:
                List<T> data = messageParser.parseMessage(message);
                if (!data.isEmpty()) {
                    onWatcherData(data);
                }
                break;
            case SUBSCRIPTION_TERMINATION:
                TerminationReason terminationReason = messageParser.getTerminationReason(message);
                watcherCallback.onEvent(new Event(Event.SUBSCRIPTION_TERMINATION,
                        ConnectionStatus.UNREGISTERED, terminationReason.getText(), terminationReason.getId()));
                break;
            default:
                LOGGER.debug("Unknown message type has been received.");
                break;
            }
        }
        catch (InvalidParameterSpecException e) {
            onError(e);
        }
        catch (JsonParseException e) {
            onError(e);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LOGGER.info("Socket onClose: " + code + " " + reason);
        // The closure handler filters close codes. Only accepted codes become an UNREGISTERED
        // event, with the close code itself as the event code; with UnsNetworkClosureHandler, a
        // normal-closure code or an unrecognised code produces no event.
        if (unsNetworkClosureHandler.shouldTakeAction(code)) {
            watcherCallback.onEvent(new Event(code, ConnectionStatus.UNREGISTERED, reason));
        }
    }

    @Override
    public void onError(Exception e) {
        // Only logs. The catch blocks above also route their exceptions through here before
        // sending their own events.
        LOGGER.error("Socket onError:", e);
    }

    private void clearTokenRequestIfExists() {
        authenticator.dropTokenRequest(currentTokenRequest);
        currentTokenRequest = null;
    }

    /**
     * Handles three cases. A null or already closed socket is left alone. An open socket is closed
     * at once with close code 1000. A socket still opening is marked to be closed, and a task on
     * socketFinishExecutor waits SOCKET_NOT_READY_YET_TIMEOUT and closes it if it opened
     * meanwhile. The task uses the parameter, not the field, so a new socket assigned to the field
     * later is never the one it closes.
     */
    private void closeSocketIfOpen(final UnsSocket socket) {
        if ((socket != null) && !socket.isClosed()) {
            if (socket.isOpen()) {
                LOGGER.info("Closing opened socket: " + socket);
                socket.close(1000, "Network socket closed by client");
            }
            else {
                LOGGER.error("Socket not opened yet - closing it anyway: " + socket);
                socket.markToBeClosed(true);
                // Give the socket time to open before closing it properly
                BaseWatcherClient.socketFinishExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LOGGER.debug("Starting closing task for socket: " + socket);
                        try {
                            // An interrupted wait just ends early and the open check still runs.
                            Thread.sleep(SOCKET_NOT_READY_YET_TIMEOUT);
                        }
                        catch (InterruptedException e) {
                            // nothing to do
                        }
                        // If the socket has still not opened after the wait, this task does
                        // nothing further to it.
                        if (socket.isOpen()) {
                            LOGGER.debug("Closing socket properly after timeout: " + socket);
                            socket.close(1000, "Network socket closed by client");
                        }
                    }
                });
            }
        }
    }

    /**
     * Collects the connection's dependencies through chained setters that each return the builder.
     */
    public static class Builder<T extends UnsData> {
        private MessageParser messageParser;
        private UnsUriBuilder uriBuilder;
        private UnsSocketFactory socketFactory;
        private UnsClosureHandler unsNetworkClosureHandler;
        private UnsDataFactory<T> unsDataFactory;
        private CachedAuthenticator authenticator;
        private ConfigurationProvider configurationProvider;

        public Builder setSocketFactory(UnsSocketFactory socketFactory) {
            this.socketFactory = socketFactory;
            return this;
        }

        public Builder setUnsNetworkClosureHandler(UnsClosureHandler unsNetworkClosureHandler) {
            this.unsNetworkClosureHandler = unsNetworkClosureHandler;
            return this;
        }

        public Builder setMessageParser(MessageParser messageParser) {
            this.messageParser = messageParser;
            return this;
        }

        public Builder setUriBuilder(UnsUriBuilder uriBuilder) {
            this.uriBuilder = uriBuilder;
            return this;
        }

        public Builder setUnsDataFactory(UnsDataFactory unsDataFactory) {
            this.unsDataFactory = unsDataFactory;
            return this;
        }

        public Builder setAuthenticator(CachedAuthenticator authenticator) {
            this.authenticator = authenticator;
            return this;
        }

        public Builder setConfigurationProvider(ConfigurationProvider configurationProvider) {
            this.configurationProvider = configurationProvider;
            return this;
        }

        public UnsConnection build() {
            // Throws IllegalStateException if any of these six dependencies was never set, so a
            // half-configured connection cannot be built.
            if ((socketFactory == null) ||
                    (unsNetworkClosureHandler == null) ||
                    (messageParser == null) ||
                    (uriBuilder == null) ||
                    (unsDataFactory == null) ||
                    (configurationProvider == null)) {
                throw new IllegalStateException("Not all parameters of UnsConnection have been set correctly");
            }

            return new UnsConnection<T>(socketFactory, unsNetworkClosureHandler,
                    messageParser, uriBuilder, authenticator, configurationProvider);
        }


    }

}
