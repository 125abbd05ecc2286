package com.zalvidor.cs.internal.ww.logic.events;

import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMEvent;

/**
 * Event which cause Connection Manager to change the servers configuration.
 */
public class EventConfigurationChanged implements IFSMEvent
{
	/**
	 * Used only by toString for logging; states dispatch by instanceof, not by this name.
	 */
	private static final String EVENT_NAME = "EventConfigurationChanged";
	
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
