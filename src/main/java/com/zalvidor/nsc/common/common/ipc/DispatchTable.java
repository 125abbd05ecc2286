package com.zalvidor.nsc.common.common.ipc;

import com.zalvidor.nsc.common.common.ipc.types.OpCode;

import java.util.HashMap;
import java.util.Map;

/**
 * A registered message handler and/or timeout handler is called based on the
 * opcode of the message
 * 
 *
 */
public class DispatchTable {
    
    /**
     * The defaults never become null, because both setters ignore null. Lookups therefore always
     * return a handler.
     */
    private IpcMessageHandler defaultMessageHandler = new DefaultMessageHandler();
    private IpcTimeoutHandler defaultTimeoutHandler = new DefaultTimeoutHandler();
    /**
     * The maps have no locking of their own. Registration and lookup from different threads need
     * outside synchronization.
     */
    private Map<OpCode, IpcMessageHandler> messageHandlers = new HashMap<OpCode, IpcMessageHandler>();
    private Map<OpCode, IpcTimeoutHandler> timeoutHandlers = new HashMap<OpCode, IpcTimeoutHandler>();
    
    /**
     * Adds a messageHandler based on the opcode.
     * Can be called from the client during mapping.
     *
     * @param opcode    the opcode to map to the handler method
     * @param handler   a handler which handles the incoming messages
     *
     * @return  true if the messageHandler is added
     *          false if a messageHandler for the opcode already exists
     */
    public boolean registerMessageHandler(OpCode opcode, IpcMessageHandler handler) {

        boolean rv = false;
        // First registration wins: a second handler for the same opcode is refused, not swapped
        // in. Call deregisterAllMessageHandlers to change it.
        if (!messageHandlers.containsKey(opcode)) {
            messageHandlers.put(opcode, handler);
            rv = true;
        }

        return rv;
    }

    /**
     * Set a default messageHandler
     * 
     * This allows a client to pass in a user defined default handler
     * 
     * @param handler   a user defined default message handler 
     */
    public void setDefaultMessageHandler(IpcMessageHandler handler) {
        // A null handler leaves the current default in place.
        if (handler != null) {
            defaultMessageHandler = handler;
        }
    }
    
    /**
     * Get the defaultMessageHandler
     * 
     * @return  the defaultMessageHandler
     */
    public IpcMessageHandler getDefaultMessageHandler() {
        return defaultMessageHandler;
    }

    /**
     * Deregister all message handlers
     */
    public void deregisterAllMessageHandlers() {
        // The default handler is kept, so afterwards every opcode goes to it.
        messageHandlers.clear();
    }
    
    /**
     * Returns the mapped message handler for this opcode.
     *
     * @param opcode    the opcode to map to a handler method
     *
     * @return the default message handler if no message handler is found
     */
    public IpcMessageHandler getMessageHandler(OpCode opcode) {
        IpcMessageHandler handler = messageHandlers.get(opcode);

        // Also taken when the opcode was registered with a null handler. That entry still blocks
        // any later registration.
        if (handler == null) {
            handler = defaultMessageHandler;
        }

        return handler;
    }
    
    /**
     * Adds a timeoutHandler based on the opcode.
     * Can be called from the client during mapping.
     *
     * @param opcode    the opcode to map to the handler method
     * @param handler   a handler which handles the incoming messages
     *
     * @return  true if the timeout handler is added
     *          false if a timeout handler for the opcode already exists
     */
    public boolean registerTimeoutHandler(OpCode opcode, IpcTimeoutHandler handler) {

        boolean rv = false;
        // The same first-wins rule applies: an existing timeout handler for the opcode is never
        // replaced.
        if (!timeoutHandlers.containsKey(opcode)) {
            timeoutHandlers.put(opcode, handler);
            rv = true;
        }

        return rv;
    }

    /**
     * Set a default timeoutHandler
     * 
     * This allows a client to pass in a user defined default timeoutHandler hander
     * 
     * @param handler   a user defined default timeoutHandler handler 
     */
    public void setDefaultTimeoutHandler(IpcTimeoutHandler handler) {
        // A null handler leaves the current default in place.
        if (handler != null) {
            defaultTimeoutHandler = handler;
        }
    }

    /**
     * Get the defaultTimeoutHandler
     * 
     * @return  the defaultTimeoutHandler
     */
    IpcTimeoutHandler getDefaultTimeoutHandler() {
        return defaultTimeoutHandler;
    }

    /**
     * Deregister all timeout handlers
     */
    public void deregisterAllTimeoutHandlers() {
        // The default timeout handler is kept, so afterwards every opcode goes to it.
        timeoutHandlers.clear();
    }
    
    /**
     * Returns the mapped timeout handler for this opcode.
     *
     * @param opcode    the opcode to map to a handler method
     *
     * @return the default timeout handler if no timeoutHandler is found
     */
    public IpcTimeoutHandler getTimeoutHandler(OpCode opcode) {
        IpcTimeoutHandler handler = timeoutHandlers.get(opcode);

        // Also taken when the opcode was registered with a null handler.
        if (handler == null) {
            handler = defaultTimeoutHandler;
        }

        return handler;
    }
}
