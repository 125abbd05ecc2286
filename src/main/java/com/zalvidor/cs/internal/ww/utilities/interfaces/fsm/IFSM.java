/*
 * Declares state switching, event dispatch, and access to the machine's owner and current state.
 */
package com.zalvidor.cs.internal.ww.utilities.interfaces.fsm;

/**
 * API of FSM
 */
public interface IFSM<T extends IFSMOwner> {
	void changeState(IFSMState<T> state);
	boolean handleEvent(IFSMEvent event);
	T getFSMOwner();
	IFSMState<T> getCurrentState();
}
