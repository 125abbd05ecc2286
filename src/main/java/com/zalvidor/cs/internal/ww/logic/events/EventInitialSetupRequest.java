package com.zalvidor.cs.internal.ww.logic.events;

import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMEvent;

/**
 * Event to request the initial configuration of the connection maintainer.
 */
public class EventInitialSetupRequest implements IFSMEvent
{
	/**
	 * Used only by toString for logging; StateInitSetup handles this event by type.
	 */
	private static final String EVENT_NAME = "EventInitialSetupRequest";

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
