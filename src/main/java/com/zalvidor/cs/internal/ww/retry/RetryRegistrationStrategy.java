/*
 * Maps an event's result code to a retry decision, and marks the event as registering whenever a
 * reconnect will follow.
 */
package com.zalvidor.cs.internal.ww.retry;

import com.zalvidor.cs.internal.wirelesswatchers.events.ConnectionStatus;
import com.zalvidor.cs.internal.wirelesswatchers.events.Event;
import com.zalvidor.cs.internal.ww.network.socket.NetworkSocket;

public class RetryRegistrationStrategy implements RetryStrategy {

    @Override
    public RetryStatus nextRetry(Event event) {
        // Unknown errors and server-initiated closes wait the long delay (300000 ms). Graceful
        // shutdown, temporary outage and token errors wait the short one (30000 ms). Any code not
        // listed drops the registration.
        switch (event.resultCode) {
        case NetworkSocket.NETWORK_SOCKET_UNKNOWN_ERROR:
        case NetworkSocket.NETWORK_SOCKET_SERVER_INIT_CLOSE:
            event.setStatus(ConnectionStatus.REGISTERING);
            return RetryStatus.RECONNECTION_LONG_RETRY;

        case NetworkSocket.NETWORK_SOCKET_GRACEFUL_SHUTDOWN:
        case NetworkSocket.NETWORK_SOCKET_TEMPORARY_OUT_OF_SERVICE:
        case Event.TOKEN_RESPONSE_ERROR:
            event.setStatus(ConnectionStatus.REGISTERING);
            return RetryStatus.RECONNECTION_SHORT_RETRY;

        case Event.SUBSCRIPTION_TERMINATION:
            return retryBasedOnSubscriptionTerminationId(event);

        case NetworkSocket.NETWORK_SOCKET_NORMAL_CLOSURE:  // this case is not probably reached since we are calling this strategy only
                    // when response was different than SUCCESS
            return RetryStatus.NO_NEED_TO_RETRY;

        default:
            return RetryStatus.DROP_REGISTRATION;
        }
    }

    /**
     * Only these two message IDs lead to a short retry; every other termination drops the
     * registration. getMessageId must not return null here.
     */
    private RetryStatus retryBasedOnSubscriptionTerminationId(Event event) {
        if (event.getMessageId().equals("POL0014")
                || event.getMessageId().equals("SVC0009")) {
            event.setStatus(ConnectionStatus.REGISTERING);
            return RetryStatus.RECONNECTION_SHORT_RETRY;
        }
        return RetryStatus.DROP_REGISTRATION;
    }
}
