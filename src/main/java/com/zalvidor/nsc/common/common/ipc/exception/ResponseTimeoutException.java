/*
 * IpcException subtype with a message only, so callers can catch it separately.
 */
package com.zalvidor.nsc.common.common.ipc.exception;

public class ResponseTimeoutException extends IpcException {

	private static final long serialVersionUID = 4636293232748403700L;

	public ResponseTimeoutException(final String message) {
        super(message);
    }

}
