package com.zalvidor.nsc.common.common.ipc;

import com.zalvidor.nsc.common.common.ipc.types.OpCode;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;

/**
 * This is the service interface for the IPC communication.
 * See also {@link IpcGateway}.
 */
public class IpcFacade {
    private final IpcGateway ipcGateway;
    private final IpcCallMapper callMapper;
    private final DispatchTable dispatchTable;
    private final MessageDispatcher msgDispatcher;
    private final IpcCallSynchronizer callSynchronizer;

    /**
     * Constructor
     * 
     * @param gateway gateway to the target. (See {@link IpcGateway}).
     * @param srvId ServiceID of the source (see {@link ServiceID ServiceID}).
     */
    public IpcFacade(IpcGateway gateway, ServiceID srvId) {
        // The dispatcher and the synchronizer share one DispatchTable, so handlers registered
        // through this facade serve both dispatch and timeouts.
        ipcGateway = gateway;
        callMapper = new IpcCallMapper();
        dispatchTable = new DispatchTable();
        msgDispatcher = new MessageDispatcher(dispatchTable);
        callSynchronizer = new IpcCallSynchronizer(dispatchTable);
        callSynchronizer.setMessageDispatcher(msgDispatcher);
        callSynchronizer.setCallMapper(callMapper);
        callSynchronizer.setIPCGateway(ipcGateway);
        callSynchronizer.setServiceID(srvId);

        // The synchronizer is fully configured before it is registered as a listener. onMessage
        // uses the call mapper, dispatcher and service ID, which would still be null if a message
        // arrived earlier.
        ipcGateway.addMessageListener(callSynchronizer);

        // Handed out only after wiring is complete.
        Ipc.setCallSynchronizer(callSynchronizer);
    }

    /**
     * starts the dispatcher to receive and send the IPC messages.
     */
    public void start() {
        // The dispatcher thread is created once in the MessageDispatcher constructor. Calling
        // start a second time, including after stop, throws IllegalThreadStateException.
        msgDispatcher.start();
    }

    /**
     * stops the dispatcher from receiving and sending the IPC messages.
     */
    public void stop() {
        // Blocks until the dispatcher thread has ended.
        msgDispatcher.stop();
    }

    /**
     * Registers IpcMessageHandler as handler for specific message ID. The message handler will be
     * called upon receipt of a message with the specific message ID which will
     * run on the dispatcher thread.
     * 
     * @param opCode OpCode received in the tlv message
     * @param handler Handler invoked when message is received (see {@link IpcMessageHandler
     *        IpcMessageHandler}). 
     * @return True if message handler has been registered successfully, false 
     * message handler has not been registered
     */
    public boolean registerMessageHandler(OpCode opCode, IpcMessageHandler handler) {
        return dispatchTable.registerMessageHandler(opCode, handler);
    }

    /**
     * Sets a default message handler. The default message handler will be
     * called upon receipt of any message without message ID
     * specific handler being assigned. The default message handler will run on
     * the dispatcher thread.
     * 
     * @param handler Default message handler (see {@link IpcMessageHandler
     *        IpcMessageHandler}).
     */
    public void setDefaultMessageHandler(IpcMessageHandler handler) {
        dispatchTable.setDefaultMessageHandler(handler);
    }

    /**
     * Registers IpcTimeoutHandler for specific message ID.
     * The handler is invoked when a send message
     * with the specific message ID  times out.
     * 
     * @param opCode OpCode received in the tlv message
     * @param handler Handler invoked upon timeout of the message (see {@link
     *        IpcTimeoutHandler IpcTimeoutHandler}).
     * @return  True if timeout handler has been registered successfully, false 
     * if timeout handler has not been registered
     */
    public boolean registerTimeoutHandler(OpCode opCode, IpcTimeoutHandler handler) {
        return dispatchTable.registerTimeoutHandler(opCode, handler);
    }

    /**
     * Sets a default timeout handler. The timeout handler will be invoked
     * upon timeout of send operation for a
     * message ID which has no Timeout Handler registered for.
     * 
     * @param handler Default Timeout Handler (see {@link
     *        IpcTimeoutHandler IpcTimeoutHandler}).
     */
    public void setDefaultTimeoutHandler(IpcTimeoutHandler handler) {
        dispatchTable.setDefaultTimeoutHandler(handler);
    }


    /**
     * indicates if the dispatcher  is alive.
     * @return true if dispatcher is alive false otherwise.
     */
    public boolean isAlive() {
        // Each call consumes the "in process" mark. Two calls while the same message is still
        // being handled return true, then false.
        return msgDispatcher.isAlive();
    }

}
