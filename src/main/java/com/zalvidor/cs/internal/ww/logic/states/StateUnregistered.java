package com.zalvidor.cs.internal.ww.logic.states;

import com.zalvidor.cs.internal.ww.connection.IFSMConnectionMaintainer;
import com.zalvidor.cs.internal.ww.logic.events.EventRegisterRequest;
import com.zalvidor.cs.internal.ww.logic.states.generic.StateCommonRegistration;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMEvent;

/**
 * State in which Connections are not listening for network changes.
 */
public class StateUnregistered extends StateCommonRegistration 
{
	private static final String STATE_NAME = "StateUnregistered";
	@Override
	public String toString( )
	{
		return STATE_NAME;
	}
	
	@Override
	public void onEnter( final IFSMConnectionMaintainer owner )
	{
		super.onEnter(owner);
		// Without a network the FSM leaves this state at once, and StateNoConnectivity then
		// subscribes to connectivity changes.
		if( !owner.getConnectivityProvider( ).isConnected( ) )
		{
			owner.getFSM().changeState( new StateNoConnectivity( ) );
		}
	}
	

	
	@Override
	public boolean onEvent(IFSMConnectionMaintainer owner, IFSMEvent event)
	{
		boolean result;
		
		logOnEventEnter( owner, event );
		
		// Event which should start perform register
		if( event instanceof EventRegisterRequest )
		{
			// The event is passed on unchanged, so the next state receives the original
			// registrations.
			result = onEventRegisterRequest( owner, event );
		}
		else
		{
			result = super.onEvent( owner, event );
		}
		
		return result;
		
	}

	/**
	 * Moves the FSM to the StateNotAuthenticated and passes the event on, if the network is connected.
	 * @param owner - FSM object provider
	 * @param event - event
	 * @return true - always.
	 */
	private boolean onEventRegisterRequest(IFSMConnectionMaintainer owner, IFSMEvent event) {
		boolean result;
		result = true;
		// While disconnected the request is dropped, but it is still reported as handled.
		if( owner.getConnectivityProvider( ).isConnected( ) )
		{
			// The state changes before re-dispatching, so StateNotAuthenticated stores the
			// registrations and opens their connections. This works on the same thread because the
			// FSM lock is reentrant.
			owner.getFSM().changeState( new StateNotAuthenticated() );
			owner.getFSM().handleEvent( event );
		}
		return result;
	}


	
}
