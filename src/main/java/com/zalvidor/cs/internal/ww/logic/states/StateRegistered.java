package com.zalvidor.cs.internal.ww.logic.states;

import com.zalvidor.cs.internal.ww.connection.IFSMConnectionMaintainer;
import com.zalvidor.cs.internal.ww.logic.events.EventRegisterRequest;
import com.zalvidor.cs.internal.ww.logic.states.generic.StateCommonRegistration;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMEvent;

/**
 * State in which events should be forwarded to its connections.
 */
public class StateRegistered extends StateCommonRegistration 
{	
	private static final String STATE_NAME = "StateRegistered";
	/**
	 * A register request goes back to StateNotAuthenticated, which opens the connections of the new
	 * registrations; every other event goes to StateCommonRegistration.
	 */
	@Override
	public boolean onEvent(IFSMConnectionMaintainer owner, IFSMEvent event) 
	{
		logOnEventEnter( owner, event );
		boolean result;
		if( event instanceof EventRegisterRequest )
		{
			owner.getFSM().changeState( new StateNotAuthenticated() );
			result = owner.getFSM().handleEvent( event );
		}
		else
		{
			result = super.onEvent(owner, event);
		}
		return result;
	}

	@Override
	public String toString( )
	{
		return STATE_NAME;
	}
}
