package com.zalvidor.cs.internal.ww.logic.events;

import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMEvent;

/**
 * Event which should start unregister process for all registered connections.
 */
public class EventUnregisterAllRequest implements IFSMEvent
{
	/**
	 * Used only by toString for logging; StateNoConnectivity and StateNotAuthenticated raise it
	 * for an empty register request.
	 */
	private static final String EVENT_NAME = "EventUnregisterAllRequest";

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
