package com.zalvidor.nsc.common.common.ipc;

import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;

/**
 * A listener for {@code TLVMessage} events on {@code IpcGateway}.
 * 
 */
public interface IpcMessageListener {

    /**
     * Method called when a new {@code TLVMessage} is received.
     * 
     * @param message a received {@code TLVMessage} instance.
     */
    void onMessage(TLVMessage message) throws Exception;
}
