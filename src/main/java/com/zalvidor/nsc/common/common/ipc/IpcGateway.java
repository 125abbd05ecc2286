package com.zalvidor.nsc.common.common.ipc;

import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;

/**
 * The {@code IpcGateway} interface handle the delivery of the {@code TLVMessage}. The
 * {@code IpcGateway} has a set of {@code IpcMessageListener} to which is delivered every
 * {@code TLVMessage} received.
 */
public interface IpcGateway {

    /**
     * Add a IpcMessageListener to the set of message listeners. The IpcMessageListener will
     * receive the {@code TLVMessage} delivered.
     * 
     * @param listener The message listener to be added to the collection.
     */
    void addMessageListener(IpcMessageListener listener);

    /**
     * Deliver the message to the message destination.
     * 
     * @param msg Message to deliver
     * @return Returns {@code true} if message has been delivered successfully, otherwise
     *         {@code false}.
     */
    boolean sendMessage(TLVMessage msg);
}
