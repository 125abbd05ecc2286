package com.zalvidor.cs.internal.ww.network.socket;

/**
 * In NetworkSocket, connect, isOpen, isClosed and close are satisfied by WebSocketClient's own
 * public methods. Only markToBeClosed is written there. Once marked, the keep-alive socket stops
 * reporting events to its Callback.
 */
public interface UnsSocket {
    /**
     * Connect to the server over this socket.
     */
    void connect();

    /**
     * Mark socket to be closed.
     * @param isClosed marked to be closed.
     */
    void markToBeClosed(boolean isClosed);

    /**
     * Checks if this socket is open and usable.
     * @return open and usable.
     */
    boolean isOpen();

    /**
     * Checks if this socket is closed.
     * @return closed.
     */
    boolean isClosed();

    /**
     * Close the connection.
     */
    void close(int code, String message);

    /**
     * Callback object for connection events.
     */
    interface Callback {
        /**
         * Callback to be called when connection is established successfully.
         */
        void onOpen();

        /**
         * Callback to be called upon receiving message over the connection.
         * @param message message received (non)valid message.
         */
        void onMessage(String message);

        /**
         * Callback to be called when the connection is closed.
         * @param code code received.
         * @param reason reason received.
         * @param remote inititator of the close socket.
         */
        void onClose(int code, String reason, boolean remote);

        /**
         * Callback to be called on socket error.
         * @param ex error that occurred.
         */
        void onError(Exception ex);
    }
}
