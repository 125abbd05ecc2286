/*
 * IpcException subtype with a message only, so callers can catch it separately.
 */
package com.zalvidor.nsc.common.common.ipc.exception;

public class MessageNotSentException extends IpcException {

	private static final long serialVersionUID = 1702216932695122417L;

	public MessageNotSentException(final String message) {
        super(message);
    }

}
