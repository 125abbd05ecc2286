package com.zalvidor.cs.internal.ww.logic.events;

import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMEvent;

import java.util.List;

/**
 * Event which should start unregister process for a list of registrations.
 */
public class EventUnregisterRequest implements IFSMEvent
{
	/**
	 * Used only by toString for logging; states dispatch events by type.
	 */
	private static final String eventName = "EventUnregisterRequest";
	/**
	 * Kept by reference as passed, so changes to the caller's list show through getRegistrations.
	 */
	private final List< Registration > mRegistrations;
	
	/**
	 * Constructor
	 * @param registrations
	 *      List of registrations
	 */
	public EventUnregisterRequest( final List< Registration > registrations )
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
		return eventName;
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
