package com.zalvidor.cs.internal.ww.utilities.interfaces.fsm;

/**
 * API of FSM state
 */
public interface IFSMState<T> {
	/**
	 * FSMBasic passes its owner to each method and calls onExit and onEnter around every
	 * changeState.
	 */
	void onEnter(T owner);
	boolean onEvent(T owner, IFSMEvent event);
	void onExit(T owner);
}
