package com.zalvidor.cs.internal.ww.logic.events;

import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMEvent;

import java.util.List;

/**
 * Event which is send when the registration for a list should be performed.
 */
public class EventRegisterRequest implements IFSMEvent
{	
	private static final String EVENT_NAME = "EventRegisterRequest";
	/**
	 * Kept by reference. An empty list means "unregister all" in StateNoConnectivity and
	 * StateNotAuthenticated, but StateInitSetup ignores it.
	 */
	private final List< Registration > mRegistrations;
	
	/**
	 * Constructor
	 * @param registrations
	 *      List of registerations
	 */
	public EventRegisterRequest( final List< Registration > registrations )
	{
		this.mRegistrations = registrations;
	}

	/**
	 * Returns the event name
	 * @return
	 *      Event name.
	 */
	@Override
	public String toString( )
	{
		return EVENT_NAME;
	}
	
	/**
	 * Returns a list of registrations
	 * @return
	 *      List of registrations
	 */
	public List< Registration > getRegistrations( )
	{
		return this.mRegistrations;
	}
}
