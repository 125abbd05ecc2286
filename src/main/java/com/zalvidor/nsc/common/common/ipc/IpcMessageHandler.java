package com.zalvidor.nsc.common.common.ipc;

import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;

/**
 * Callback interface for handling TLVMessage of the specific message ID which
 * will be executed on the dispatcher thread. See {@link IpcFacade#registerMessageHandler registerMessageHandler}
 * method.
 *
 */
public interface IpcMessageHandler
{
    /**
     * Method to handle an IPC Response or Request message. 
     * 
     * The implemented message handler may choose
     * not to, or fail to, handle the TLVMessage. The outcome of such action
     * is not defined.
     * 
     * @param msg TLVMessage TLVMessage object received
     */
    public void handleMessage(TLVMessage msg);
}
