/*
 * Shared event handling for several connection FSM states. onEvent sends network-lost, unregister,
 * unregister-all and configuration-changed events to private handlers, and passes anything else to
 * StateGeneric, which logs it and returns false. The handlers act on the client's registrations,
 * retry strategy and reconnects, then move the FSM with changeState. Some of them post an
 * EventRegisterRequest right after the state change so the remaining registrations are registered
 * again. The boolean result tells the FSM whether the event was handled here.
 */
package com.zalvidor.cs.internal.ww.logic.states.generic;

import com.zalvidor.cs.internal.wirelesswatchers.events.ConnectionStatus;
import com.zalvidor.cs.internal.wirelesswatchers.events.Event;
import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;
import com.zalvidor.cs.internal.ww.connection.IFSMConnectionMaintainer;
import com.zalvidor.cs.internal.ww.logic.events.EventConfigurationChanged;
import com.zalvidor.cs.internal.ww.logic.events.EventNetworkLost;
import com.zalvidor.cs.internal.ww.logic.events.EventRegisterRequest;
import com.zalvidor.cs.internal.ww.logic.events.EventUnregisterAllRequest;
import com.zalvidor.cs.internal.ww.logic.events.EventUnregisterRequest;
import com.zalvidor.cs.internal.ww.logic.states.StateInitSetup;
import com.zalvidor.cs.internal.ww.logic.states.StateNoConnectivity;
import com.zalvidor.cs.internal.ww.logic.states.StateNotAuthenticated;
import com.zalvidor.cs.internal.ww.logic.states.StateUnregistered;
import com.zalvidor.cs.internal.ww.retry.RetryStrategyFactory;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMEvent;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMState;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic class used by several states; contains common handling of events:<br />
 * - network lost<br />
 * - unregister all requests<br />
 * - unregister requests<br />
 * - configuration changed<br />
 */
public class StateCommonRegistration extends StateGeneric {
    private static final Logger LOGGER = LoggerFactory.getLogger(StateCommonRegistration.class);

    /**
     * Returns the chosen handler's result. That is true for every handled case except an
     * unregister request with an empty list, and false for events left to StateGeneric.
     */
    @Override
    public boolean onEvent(IFSMConnectionMaintainer client, IFSMEvent event) {
        boolean result;

        if (event instanceof EventNetworkLost) {
            result = onEventNetworkLost(client);
        }
        else if (event instanceof EventUnregisterRequest) {
            result = onEventUnregisterRequest(client, (EventUnregisterRequest) event);
        }
        else if (event instanceof EventUnregisterAllRequest) {
            result = onEventUnregisterAllRequest(client);
        }
        else if (event instanceof EventConfigurationChanged) {
            result = onEventConfigurationChanged(client);
        }
        else {
            result = super.onEvent(client, event);
        }
        return result;
    }

    /**
     * Clears every registration and goes to StateUnregistered. onUserSignedOut reaches the same
     * handling by posting an EventUnregisterAllRequest to the FSM.
     */
    private boolean onEventUnregisterAllRequest(IFSMConnectionMaintainer client) {
        client.clearAllRegistrations();
        client.getFSM().changeState(new StateUnregistered());
        return true;
    }

    /**
     * Removes only the listed registrations and picks the next state from what remains. Example:
     * the client holds A, B and C and the request names B, so A and C remain; the FSM goes to
     * StateNotAuthenticated and EventRegisterRequest(A, C) is posted. If the request names all
     * three, the FSM goes to StateUnregistered. An empty request returns false and leaves the
     * client untouched.
     */
    private boolean onEventUnregisterRequest(IFSMConnectionMaintainer client, EventUnregisterRequest event) {
        boolean result;
        List<Registration> newRegistrations = event.getRegistrations();

        if (newRegistrations.isEmpty()) {
            result = false;
        }
        else {
            client.unregister(newRegistrations);
            List<Registration> registrations = client.getRegistrations();
            if (!registrations.isEmpty()) {
                client.getFSM().changeState(new StateNotAuthenticated());
                // Posted after changeState so that StateNotAuthenticated, not the state being
                // left, is in place when the remaining registrations are requested again.
                client.getFSM().handleEvent(new EventRegisterRequest(registrations));
            }
            else {
                client.getFSM().changeState(new StateUnregistered());
            }
            result = true;
        }

        return result;
    }

    private boolean onEventNetworkLost(IFSMConnectionMaintainer client) {
        // No network, so no point retrying. So switch retry strategy to none
        client.setRetryStrategy(RetryStrategyFactory.getNoRetryStrategyInstance());
        // Besides switching to no retries, any scheduled reconnect is cancelled before
        // StateNoConnectivity is entered.
        client.cancelReconnect();
        client.getFSM().changeState(new StateNoConnectivity());
        return true;
    }

    /**
     * Has three outcomes. A signed-out user triggers unregister-all. A server config that
     * updateServerConfig rejects goes to the error path. A valid config is applied to all
     * connections and then the held registrations are re-registered. Example: signed on, two
     * registrations, valid config: both are unregistered, a REGISTERING event is sent, the state
     * becomes StateNotAuthenticated and a register request for both is posted. With no
     * registrations the state does not change. Every outcome returns true.
     */
    private boolean onEventConfigurationChanged(IFSMConnectionMaintainer client) {
        LOGGER.debug("Configuration changed");
        boolean result;

        if (!client.getConfigurationProvider().isUserSignedOn()) {
            result = onUserSignedOut(client);
        }
        else {
            // Read before updateServerConfig runs, so the list that gets re-registered or
            // postponed is the one the client held under the previous configuration.
            List<Registration> registrations = client.getRegistrations();

            if (!client.updateServerConfig()) {
                LOGGER.error("Received server config is not valid");
                result = onServerConfigurationError(client, registrations);
            }
            else {
                client.updateAllConnectionsServerConfig();
                tryReregister(client, registrations);
                result = true;
            }
        }

        return result;
    }

    private boolean onUserSignedOut(IFSMConnectionMaintainer client) {
        LOGGER.debug("Detected user signout");
        // Posted to the FSM rather than clearing registrations here, so the unregister-all
        // handling runs through whatever state is current.
        client.getFSM().handleEvent(new EventUnregisterAllRequest());
        return true;
    }

    /**
     * Stops retries and reconnects, then parks the FSM in StateInitSetup. With registrations held,
     * they are unregistered and a register request is posted after entering StateInitSetup, so
     * that state decides when to register them.
     */
    private boolean onServerConfigurationError(IFSMConnectionMaintainer client, List<Registration> registrations) {
        LOGGER.error("Server configuration is not valid");
        client.setRetryStrategy(RetryStrategyFactory.getNoRetryStrategyInstance());
        client.cancelReconnect();
        if (registrations.isEmpty()) {
            client.getFSM().changeState(new StateInitSetup());
        }
        else {
            moveToStateWithRegistrations(client, registrations, new StateInitSetup(), "Invalid configuration: postponing registration");
        }

        return true;
    }

    private void tryReregister(IFSMConnectionMaintainer client, List<Registration> registrations) {
        // An empty list leaves the FSM in its current state after the server config has been
        // applied.
        if (!registrations.isEmpty()) {
            moveToStateWithRegistrations(client, registrations, new StateNotAuthenticated(), "Configuration changed: resubscribing");
        }
    }

    /**
     * The order matters. The registrations are removed from the client first, then the listener is
     * told REGISTERING with eventMessage as the text, then the state changes. Last, the same list
     * is posted as a register request, so the new state adds back exactly what was removed.
     */
    private void moveToStateWithRegistrations(IFSMConnectionMaintainer client, List<Registration> registrations, IFSMState newState, String eventMessage) {
        client.unregister(registrations);
        client.onEvent(new Event(Event.SUCCESS, ConnectionStatus.REGISTERING, "", eventMessage));
        client.getFSM().changeState(newState);
        client.getFSM().handleEvent(new EventRegisterRequest(registrations));
    }
}
