/*
 * Steps through a primary and a redundant server address when the connection drops. Each time, it
 * tells the address callback which host to use and asks the RetryActor to reconnect. init loads
 * the addresses from a ServerConfig and announces the first one. handleDisconnect moves on or
 * wraps around, and handleConnect resets the sequence after a success. setRetryActor must be
 * called before any disconnect is handled.
 */
package com.zalvidor.cs.internal.ww.retry;

import com.zalvidor.cs.internal.ww.connection.GeoRedAddressChangedCallback;
import com.zalvidor.cs.internal.ww.connection.ServerAddressManager;
import com.zalvidor.cs.internal.ww.connection.ServerConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeoRedConnectionHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(GeoRedConnectionHandler.class);
    private final GeoRedAddressChangedCallback hostChangedCallback;
    private ServerAddressManager addressManager;
    private RetryActor retryActor;

    public GeoRedConnectionHandler(GeoRedAddressChangedCallback hostChangedCallback, ServerAddressManager addressManager) {
        this.hostChangedCallback = hostChangedCallback;
        this.addressManager = addressManager;
    }

    public void init(ServerConfig serverConfig) {
        LOGGER.debug("Initializing Geored");
        addressManager.init(serverConfig.primary, serverConfig.redundant);
        hostChangedCallback.addressChanged(addressManager.getNext());
    }

    public void setRetryActor(RetryActor retryActor) {
        this.retryActor = retryActor;
    }

    public void handleDisconnect(int timeout) {
        LOGGER.debug("Handle Geored disconnect");
        // While another address remains, the handler switches to it after a fixed 1000 ms and
        // ignores the given timeout. Once all addresses are used, it resets and waits the full
        // timeout, for example 300000 ms for a long retry.
        if (addressManager.hasNext()) {
            int delay = 1000;
            LOGGER.info(String.format("Geored: retry on redundant address in %d milliseconds", delay));
            hostChangedCallback.addressChanged(addressManager.getNext());
            retryActor.reconnectAfter(delay);
        } else {
            LOGGER.info("Geored: retry with new address after RECONNECTION_LONG_RETRY");
            hostChangedCallback.addressChanged(addressManager.resetAndGetNext());
            retryActor.reconnectAfter(timeout);
        }
    }

    public void handleConnect() {
        LOGGER.debug("Handle Geored connect");
        addressManager.reset();
    }
}
