/*
 * Maps socket close codes to a yes-or-no decision on whether UnsConnection reports the close. A
 * normal closure and any code not listed give false, and unlisted codes are also logged at debug
 * level. The seven other listed codes give true, and each true result makes onClose send an
 * UNREGISTERED event with that code.
 */
package com.zalvidor.cs.internal.ww.network;

import com.zalvidor.cs.internal.ww.network.socket.NetworkSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnsNetworkClosureHandler implements UnsClosureHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(UnsNetworkClosureHandler.class);

    @Override
    public boolean shouldTakeAction(int errorCode) {
        boolean shouldTakeAction = false;

        switch (errorCode) {
        case NetworkSocket.NETWORK_SOCKET_NORMAL_CLOSURE:
            // A normal closure is deliberately not reported, unlike the seven codes below.
            shouldTakeAction = false;
            break;
        case NetworkSocket.NETWORK_SOCKET_GRACEFUL_SHUTDOWN:
            shouldTakeAction = true;
            break;
        case NetworkSocket.NETWORK_SOCKET_INVALID_URI:
            shouldTakeAction = true;
            break;
        case NetworkSocket.NETWORK_SOCKET_WRONG_DATA_TYPE:
            shouldTakeAction = true;
            break;
        case NetworkSocket.NETWORK_SOCKET_SERVER_INIT_CLOSE:
            shouldTakeAction = true;
            break;
        case NetworkSocket.NETWORK_SOCKET_UNSUPPORTED_CONTENT_TYPE:
            shouldTakeAction = true;
            break;
        case NetworkSocket.NETWORK_SOCKET_TEMPORARY_OUT_OF_SERVICE:
            shouldTakeAction = true;
            break;
        case NetworkSocket.NETWORK_SOCKET_UNKNOWN_ERROR:
            shouldTakeAction = true;
            break;
        default:
            // An unrecognised code falls through with shouldTakeAction still false, so no
            // UNREGISTERED event is sent for it.
            LOGGER.debug("Unknown error code " + errorCode);
            break;
        }

        return shouldTakeAction;
    }
}
