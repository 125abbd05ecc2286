package com.zalvidor.cs.internal.ww.logic.events;

import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMEvent;

/**
 * Event which should be thrown after the phone loses internet connection.
 */
public class EventNetworkLost implements IFSMEvent
{
	/**
	 * Used only by toString for logging; states dispatch events by type, not name.
	 */
	private static final String EVENT_NAME = "EventNetworkLost";
	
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
