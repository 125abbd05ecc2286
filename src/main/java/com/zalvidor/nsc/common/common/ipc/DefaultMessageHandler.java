package com.zalvidor.nsc.common.common.ipc;

import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;

/**
 * Message handler used when no specific handler is registered for an opcode
 * 
 *
 */
public class DefaultMessageHandler implements IpcMessageHandler {

    /**
     * Drops the message. DispatchTable hands out this handler for any opcode with no registered
     * handler, unless another default is set.
     */
    @Override
    public void handleMessage(TLVMessage msg) { 
        // this is the default function when a specific Opcode function does not exist, let's not do anything here.
    }

}
