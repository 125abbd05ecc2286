package com.zalvidor.cs.internal.ww.utilities.interfaces.fsm;

/**
 * API of FSM owner
 */
public interface IFSMOwner {
	boolean handleEvent(IFSMEvent event);
	/**
	 * Returns the raw IFSM type, so callers lose the owner type parameter.
	 */
	IFSM getFSM();
}
