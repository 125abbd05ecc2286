package com.zalvidor.cs.internal.ww.utilities.interfaces.fsm;

/**
 * Base API of FSM event
 */
public interface IFSMEvent {

}
