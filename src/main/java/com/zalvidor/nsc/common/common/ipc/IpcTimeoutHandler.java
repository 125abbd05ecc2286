package com.zalvidor.nsc.common.common.ipc;

import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;

/**
 * Callback interface for handling an IPC Call timeout.
 * See {@link IpcFacade#registerTimeoutHandler registerTimeoutHandler method}.
 * 
 */
public interface IpcTimeoutHandler {
    /**
     * Handles an IPC Timeout message, when response message has not been received.
     * 
     * @param tlvMsg timed out TLV message
     */
    public void handleTimeout(TLVMessage tlvMsg);
}
