package com.zalvidor.cs.internal.ww.logic.events;

import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMEvent;

import java.util.List;

/**
 * Event which requests a token for a list of registrations.
 */
public class EventTokenRequest implements IFSMEvent
{	
	/**
	 * Used only by toString for logging; states dispatch events by type.
	 */
	private static final String eventName = "EventTokenRequest";
	/**
	 * Kept by reference. StateNotAuthenticated returns false for an empty list and reconnects for
	 * a non-empty one.
	 */
	private final List< Registration > mRegistrations;
	
	/**
	 * Constructor
	 * @param registrations
	 *      List of registerations
	 */
	public EventTokenRequest( final List< Registration > registrations )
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
