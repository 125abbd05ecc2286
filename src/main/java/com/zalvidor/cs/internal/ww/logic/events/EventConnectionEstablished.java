package com.zalvidor.cs.internal.ww.logic.events;

import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMEvent;

/**
 * Event which is thrown when the connections to the servers have been established.
 */
public class EventConnectionEstablished implements IFSMEvent
{
	/**
	 * Used only by toString for logging; StateNotAuthenticated reacts to this event by moving to
	 * StateRegistered.
	 */
	private static final String EVENT_NAME = "EventConnectionEstablished";
	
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
}
