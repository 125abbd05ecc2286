/*
 * Checked exception with a message only; MessageNotSentException and ResponseTimeoutException
 * extend it.
 */
package com.zalvidor.nsc.common.common.ipc.exception;

public class IpcException extends Exception {

	private static final long serialVersionUID = -7145244794684777619L;

	public IpcException(String message) {
        super(message);
    }

}
