package com.zalvidor.cs.internal.ww.logic.events;

import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMEvent;

/**
 * Event which should be thrown after the phone is able to reach internet.
 */
public class EventNetworkAvailable implements IFSMEvent
{
	/**
	 * Used only by toString for logging; StateNoConnectivity handles this event by type.
	 */
	private static final String EVENT_NAME = "EventNetworkAvailable";
	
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
