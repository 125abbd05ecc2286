package com.zalvidor.cs.internal.ww.connection;

import com.zalvidor.cs.internal.wirelesswatchers.events.Event;
import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;
import com.zalvidor.cs.internal.ww.configuration.ConfigurationProvider;
import com.zalvidor.cs.internal.ww.retry.RetryStrategy;
import com.zalvidor.cs.internal.ww.utilities.interfaces.IConnectivityStatusChangeCallback;
import com.zalvidor.cs.internal.ww.utilities.interfaces.IConnectivityStatusProvider;
import com.zalvidor.cs.internal.ww.utilities.interfaces.fsm.IFSMOwner;

import java.util.List;

/**
 * Definition of connection maintainer component which uses FSM in its management. 
 * For all connection types like presence and location this component stores 
 * set of registrations. To retry establishing connection uses properly configured 
 * retry strategies.
 */
public abstract class IFSMConnectionMaintainer implements IFSMOwner, IConnectivityStatusChangeCallback {
    /**
     * Describes the type of maintained connections.
     */
    public enum RegistrationType {
        /**
         * LOCATION connections come from getLocationConnection and events go to onLocationEvent;
         * PRESENCE uses the presence counterparts. ConnectionMaintainer treats anything not
         * LOCATION as presence in onEvent, and anything not PRESENCE as location when creating
         * connections.
         */
        LOCATION, PRESENCE
    }
    
    /**
     * Initializes connection maintainer and starts FSM in property state. 
     */
    public abstract void init();

    /**
     * Cleans up the component.
     */
    public abstract void deinit();
    
    /**
     * Passes event to all observers which use connections managed by observers list.
     * @param event - provided event.
     */
    public abstract void onEvent(Event event);
    
    /**
     * Implementations of that method should save internally the server
     * configuration which describes connections. 
     * @return True in case of success otherwise false.
     */
    public abstract boolean updateServerConfig();
    
    /**
     * Returns connection state which determines type of observers connections.
     * @return Implementations of this method should return type of observers connection.
     */
    public abstract RegistrationType getRegistrationType();
    
    /**
     * Returns configuration provider description which is used to handle events.
     * @return provider instance.
     */
    public abstract ConfigurationProvider getConfigurationProvider();
    
    /**
     * Returns network connection status provider instance.
     * @return network connection status provider instance.
     */
    public abstract IConnectivityStatusProvider getConnectivityProvider();
    
    /**
     * Registers watchers which connections are maintained. Connection observer should be connected only to 
     * that registrations which are passed to it.
     * @param registrations is list of registrations of connections.
     * @return List of new registrations.
     */
    public abstract List<Registration> register(List<Registration> registrations);
    
    /**
     * Unregisters stored in observer list watchers.
     * @param registrations is list of registrations of stored connections.
     */
    public abstract void unregister(List<Registration> registrations);
    
    /**
     * Removes all stored registrations.
     */
    public abstract void clearAllRegistrations();
    
    /**
     * Forces all stored connection to update their server configuration. 
     */
    public abstract void updateAllConnectionsServerConfig();
    
    /**
     * Initiates establishing connection for all stored watchers.
     */
    public abstract void establishAllConnections();
    
    /**
     * Initiates establishing connections for specified registrations.
     * @param registrations is list of registrations of established connections.
     */
    public abstract void establishConnections(List<Registration> registrations);
    
    /** 
     * Sets the retry strategy.
     * @param retryStrategy the retry strategy to set
     */
    public abstract void setRetryStrategy(RetryStrategy retryStrategy);
    
    /**
     * Used to reconnect or retry establish connection if needed, using connections which are observed.
     */
    public abstract void reconnect();

    /**
     * Cancel connections retrials. 
     */
    public abstract void cancelReconnect();

    /**
     * Returns list of stored registrations.
     * @return List of stored registrations.
     */
    public abstract List<Registration> getRegistrations();
}
