package com.zalvidor.cs.internal.ww.connection;

import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;

/**
 * Connection status change interface.
 * Implementation of this interface brings information from {@link ServerConnection} to {@link ConnectionMaintainer}. 
 */
public interface ConnectionObserver {
    
    /**
     * Notifies about connection failure for specified registration (UNS account).
     * @param registration registration whose connection failed
     */
    public void connectionFailure(Registration registration);

    /**
     * Notifies that the connection of the specified registration (UNS account) has been established.
     * @param registration registration whose connection opened
     */
    public void connectionEstablished(Registration registration);

}
