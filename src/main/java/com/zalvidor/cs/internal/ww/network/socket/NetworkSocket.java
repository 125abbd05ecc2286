/*
 * Adapts the WebSocket client's events to an UnsSocket.Callback, forwarding open, text message,
 * close and error one to one without filtering; subclasses use isMarkedToBeClosed to suppress
 * them.
 */
package com.zalvidor.cs.internal.ww.network.socket;

import java.net.URI;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

public class NetworkSocket extends WebSocketClient implements UnsSocket {
    public static final int NETWORK_SOCKET_UNKNOWN_ERROR = -1;
    public static final int NETWORK_SOCKET_NORMAL_CLOSURE = 1000;
    public static final int NETWORK_SOCKET_GRACEFUL_SHUTDOWN = 1001;
    public static final int NETWORK_SOCKET_WRONG_DATA_TYPE = 1003;
    public static final int NETWORK_SOCKET_UNSUPPORTED_CONTENT_TYPE = 1008;
    /**
     * 1006 is the RFC 6455 code for a connection lost without a close frame, which fits the
     * keep-alive timeout dropping the link.
     */
    public static final int NETWORK_SOCKET_SERVER_INIT_CLOSE = 1006;
    public static final int NETWORK_SOCKET_INVALID_URI = 1002;
    public static final int NETWORK_SOCKET_TEMPORARY_OUT_OF_SERVICE = 1011;
    public static final String NETWORK_SOCKET_CLOSED_BY_CLIENT_MSG = "Network socket closed by client";

    private final Callback unsSocketCallback;
    /**
     * Written by markToBeClosed from a caller thread and read by event handlers on the socket
     * thread, hence volatile.
     */
    protected volatile boolean isMarkedToBeClosed;

    public NetworkSocket(URI serverUri, Map<String, String> headers, Callback unsSocketCallback) {
        // Draft_17 selects the RFC 6455 handshake; 10000 is the connect timeout in milliseconds.
        super(serverUri, new Draft_17(), headers, 10000);
        this.unsSocketCallback = unsSocketCallback;
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        unsSocketCallback.onOpen();
    }

    @Override
    public void onMessage(String messageJson) {
        unsSocketCallback.onMessage(messageJson);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        unsSocketCallback.onClose(code, reason, remote);
    }

    @Override
    public void onError(Exception ex) {
        unsSocketCallback.onError(ex);
    }

    @Override
    public void markToBeClosed(boolean isToBeClosed) {
        isMarkedToBeClosed = isToBeClosed;
    }
}
