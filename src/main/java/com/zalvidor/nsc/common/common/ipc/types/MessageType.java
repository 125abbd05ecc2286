/*
 * Defines two message kinds; toString maps TLV_MESSAGE to its name and every other constant to
 * STOP_MESSAGE_DISPATCHER.
 */
package com.zalvidor.nsc.common.common.ipc.types;

public enum MessageType {
	TLV_MESSAGE,
	STOP_MESSAGE_DISPATCHER;
	@Override
	public String toString() {
		
		return (this.equals(MessageType.TLV_MESSAGE)) ? "TLV_MESSAGE" : "STOP_MESSAGE_DISPATCHER";
	}
}
