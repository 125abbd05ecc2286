package com.zalvidor.nsc.common.common.ipc;

import com.zalvidor.nsc.common.common.ipc.exception.MessageNotSentException;
import com.zalvidor.nsc.common.common.ipc.exception.ResponseTimeoutException;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;

/**
 * The Ipc class sends messages through the configured IpcCall delegate.
 * 
 *
 */
public class Ipc {

    /**
     * Shared by every caller in the process. Each method below dereferences it, so
     * setCallSynchronizer must run first, or calls throw NullPointerException.
     */
    private static IpcCall ipcCall = null;

    private Ipc() {
        // Do nothing, not required
    }

    /**
     * Sends a asynchronous message to a destination.
     *
     * @param message  the message to send
     * @param timeout  the timeout to use for the message in milliseconds
     *
     * @throws  MessageNotSentException  thrown if the message could not get sent to the specified output interface
     */
    public static void sendAsyncMessage(TLVMessage message, int timeout) throws MessageNotSentException {
        // The int timeout is widened to the long that IpcCall takes.
        ipcCall.sendAsyncMessage(message, timeout);
    }

    /**
     * Sends a asynchronous message to a destination.
     *
     * @param message  the message to send
     *
     * @throws  MessageNotSentException  thrown if the message could not get sent to the specified output interface
     */
    public static void sendAsyncMessage(TLVMessage message) throws MessageNotSentException {
        // Passes 0 as the timeout. What 0 means is left to the IpcCall implementation.
        ipcCall.sendAsyncMessage(message, 0);
    }

    /**
     * Sends a synchronous message to a destination and returns the response message.
     *
     * @param message  the message to send
     * @param timeout  the timeout to use for the message in milliseconds
     *
     * @throws  MessageNotSentException  thrown if the message could not get sent to the specified output interface
     */
    public static TLVMessage sendSyncMessage(TLVMessage message, int timeout) throws MessageNotSentException, ResponseTimeoutException,
            InterruptedException {
        // Blocks until the delegate returns. Timeout and interrupt exceptions come from the
        // delegate unchanged.
        return ipcCall.sendSyncMessage(message, timeout);
    }

    /**
     * Sends a response message to a destination based on an incoming Request.
     *
     * @param requestMessage    the inbound request that require the response
     * @param responseMessage   the response message
     *
     * @throws  MessageNotSentException  thrown if the message could not get sent to the specified output interface
     */
    public static void sendResponseMessage(TLVMessage requestMessage, TLVMessage responseMessage) throws MessageNotSentException, ResponseTimeoutException {
        ipcCall.sendResponseMessage(requestMessage, responseMessage);
    }
    
    /**
	 * Sets the delegate to use to call IPC.
	 * 
	 * @param ipcCallObject the object to use to send IPC messages
	 */
	public static void setCallSynchronizer(IpcCall ipcCallObject) {
		// Replaces the delegate for all callers at once. Passing null makes every later call throw
		// NullPointerException.
		Ipc.ipcCall = ipcCallObject;
	}
	/**
     * Gets the local ServiceID
     * 
     * @return the local ServiceID
     */
    public static ServiceID getServiceID() {
        return ipcCall.getServiceID();
    }

    
    /**
     * Retrieve the name of the current service
     * 
     * @return the name of the current service
     */
    public static String getServiceName() {
        // Requires the delegate's getServiceID to return a non-null ServiceID.
        return ipcCall.getServiceID().getName();
    }

    
}
