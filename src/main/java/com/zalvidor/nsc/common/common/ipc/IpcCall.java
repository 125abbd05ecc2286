package com.zalvidor.nsc.common.common.ipc;

import com.zalvidor.nsc.common.common.ipc.exception.MessageNotSentException;
import com.zalvidor.nsc.common.common.ipc.exception.ResponseTimeoutException;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;

/**
 * Interface that sends IPC messages.
 * 
 * 
 */
public interface IpcCall {
    /**
     * Sends an async message.
     * 
     * @param message   message to send
     * @param timeout   the timeout to use for the message in milliseconds
     * 
     * @throws MessageNotSentException
     */
    public void sendAsyncMessage(TLVMessage message, long timeout) throws MessageNotSentException;

    /**
     * Sends a message and waits for a response
     * 
     * @param message
     *            the message to send
     * @param timeout
     *            the timeout in milliseconds to use when sending the message
     * @return the response received
     * @throws MessageNotSentException
     *             thrown when the message failed to send
     * @throws InterruptedException
     *             thrown when the thread is interrupted
     */
    public TLVMessage sendSyncMessage(TLVMessage message, long timeout) throws MessageNotSentException, ResponseTimeoutException,
            InterruptedException;

    /**
     * Sends a response message based on the request that was received.
     * 
     * @param inMsg
     *            the inbound request that require the response
     * @param outMsg
     *            the response message we are sending
     * 
     */
    public void sendResponseMessage(TLVMessage inMsg, TLVMessage outMsg) throws MessageNotSentException;

    /**
     * Gets the local ServiceID
     * 
     * @return the local ServiceID
     */
    public ServiceID getServiceID();
}
