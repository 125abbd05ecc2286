/*
 * Base FSM state for the connection client. Entering and exiting only log at debug level with the
 * client's registration type and this state's toString. Any event reaching onEvent is logged at
 * info as not handled and rejected with false. Subclasses such as StateCommonRegistration fall
 * back to this onEvent for events they do not recognise.
 */
package com.zalvidor.cs.internal.ww.logic.states.generic;

import com.zalvidor.cs.internal.ww.connection.IFSMConnectionMaintainer;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMEvent;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateGeneric implements IFSMState<IFSMConnectionMaintainer> {
    private static final Logger LOGGER = LoggerFactory.getLogger(StateGeneric.class);

    @Override
    public void onEnter(IFSMConnectionMaintainer client) {
        logOnStateEnter(client);
    }

    @Override
    public void onExit(IFSMConnectionMaintainer client) {
        logOnStateExit(client);
    }

    @Override
    public boolean onEvent(IFSMConnectionMaintainer client, IFSMEvent event) {
        // Returning false reports the event as unhandled to the FSM. Subclasses call this through
        // super for every event type they do not handle themselves.
        LOGGER.info(String.format("%s: event not handled: %s", client.getRegistrationType(), event));
        return false;
    }

    protected void logOnEventEnter(IFSMConnectionMaintainer client, IFSMEvent event) {
        // Same message shape as logOnState but at info level, naming the event that this state
        // received.
        LOGGER.info(String.format("%s: %s: event: %s", client.getRegistrationType(), this, event));
    }

    protected void logOnStateEnter(IFSMConnectionMaintainer client) {
        logOnState(client, "onEnter");
    }

    protected void logOnStateExit(IFSMConnectionMaintainer client) {
        logOnState(client, "onExit");
    }

    private void logOnState(IFSMConnectionMaintainer client, String message) {
        LOGGER.debug(String.format("%s: %s: %s", client.getRegistrationType(), this, message));
    }

    protected void logDebug(IFSMConnectionMaintainer client, String message) {
        LOGGER.debug(String.format("%s: %s: %s", client.getRegistrationType(), this, message));
    }
}
