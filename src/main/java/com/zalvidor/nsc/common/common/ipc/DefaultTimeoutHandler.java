package com.zalvidor.nsc.common.common.ipc;

import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;

/**
 * No-op fallback: timeouts for unregistered opcodes are ignored unless DispatchTable's default is
 * replaced.
 */
public class DefaultTimeoutHandler implements IpcTimeoutHandler {

    @Override
    public void handleTimeout(TLVMessage msg) {
        // this is the default function when a specific Opcode function does not exist, let's not do anything here.
    }

}
