package com.zalvidor.cs.internal.ww.logic.states;

import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;
import com.zalvidor.cs.internal.ww.connection.IFSMConnectionMaintainer;
import com.zalvidor.cs.internal.ww.logic.events.EventConnectionEstablished;
import com.zalvidor.cs.internal.ww.logic.events.EventRegisterRequest;
import com.zalvidor.cs.internal.ww.logic.events.EventTokenRequest;
import com.zalvidor.cs.internal.ww.logic.events.EventUnregisterAllRequest;
import com.zalvidor.cs.internal.ww.logic.states.generic.StateCommonRegistration;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMEvent;

import java.util.List;

/**
 * State in which FSM waits for the login process to be performed successfully.
 */
public class StateNotAuthenticated extends StateCommonRegistration
{
	private static final String STATE_NAME = "StateNotAuthenticated";

	/**
	 * Returns the state name
	 * @return
	 *      State name.
	 */
	@Override
	public String toString( )
	{
		return STATE_NAME;
	}
	
	@Override
	public boolean onEvent(IFSMConnectionMaintainer owner, IFSMEvent event)
	{
		boolean result;
		
		logOnEventEnter( owner, event );
		
		// Event which should start perform register
		if( event instanceof EventRegisterRequest )
		{
			result = onEventRegisterRequest( owner, (EventRegisterRequest) event );
		}
		// Event which should start perform Login
		else if( event instanceof EventTokenRequest )
		{
			result = onEventTokenRequest( owner, (EventTokenRequest) event );
		}
		// Event which is thrown after all connections have been established
		else if( event instanceof EventConnectionEstablished )
		{
			// This is the only path shown into StateRegistered.
			result = onEventConnectionEsthablished( owner );
		}
		else {
			result = super.onEvent(owner, event);
		}
		
		return result;
	}

	/**
	 * Moves the FSM to the registered state.
	 * @param owner - FSM object provider
	 * @return true - always
	 */
	private boolean onEventConnectionEsthablished(IFSMConnectionMaintainer owner) {
		boolean result;
		result = true;
        // Connections were started before this state was entered, so their confirmation moves the
        // FSM on.
        owner.getFSM().changeState( new StateRegistered() );
		return result;
	}

	/**
	 * Reconnects if the token request carries registrations, otherwise ignores it.
	 * @param owner - FSM object provider
	 * @return true if when event is valid otherwise false.
	 */
	private boolean onEventTokenRequest(IFSMConnectionMaintainer owner, EventTokenRequest event) {
		boolean result;
		final List< Registration > registrations = event.getRegistrations();
		// A token request with no registrations is not handled, so the caller sees false.
		if( registrations.isEmpty() ) {
			result = false;
		} else {
			// Reconnects all connections. The registrations themselves are not passed on.
			owner.reconnect();
			result = true;
		}
		return result;
	}

	/**
	 * Registers the new list and establishes connections for it; an empty list unregisters all.
	 * @param owner - FSM object provider
	 * @return true if event has been handled.
	 */
	private boolean onEventRegisterRequest(IFSMConnectionMaintainer owner, EventRegisterRequest event) {
		boolean result;
		final List< Registration > registrations = event.getRegistrations();
		if( registrations.isEmpty() )
		{
			// An empty list unregisters everything, as in StateNoConnectivity.
			result = owner.getFSM().handleEvent( new EventUnregisterAllRequest() );
		}
		else
		{
			// register returns only the newly added registrations, so connections are opened just
			// for those. For example, sending [a, b] when a is already stored opens one
			// connection, for b.
			final List< Registration > newRegistrations = owner.register( registrations );
			owner.establishConnections( newRegistrations );
			// batch update may be all filtered at the moment, and new list could be empty
			// it is not a failure
			result = true;
		}
		return result;
	}


}
