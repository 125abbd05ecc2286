package com.zalvidor.nsc.common.common.auth;

import com.zalvidor.nsc.common.common.ErrorStateException;

/**
 * This interface provides all logic in order to get a valid Service Ticket.
 * 
 */
public interface Authentication{
   
    /**
     * This method triggers the authentication related to the client app.
     * @throws ErrorStateException 
     */
    public abstract void authenticate() throws ErrorStateException;

    /**
     * This retrieves the Client Service Ticket
     */
    public abstract String getFormattedServiceTicket();

    /**
     * This remove the Client Service Ticket
     */
    public abstract void clearServiceTicket();
    
    /**
     * This retrieves the Client Session Key
     */
    public abstract String getFormattedSessionKey();
    
    /**
     * This retrieves the timeout for renewing the Client Service Ticket
     */
    public abstract long getTicketRenewalTimeout();
    
    /**
     * This retrieves the timeout for the Client Service Ticket to become invalid
     */
    public abstract long getTicketExpirationTimeout();
    
    /**
     * This method disables the authentication.
     */
    public abstract void disableAuthentication();
    
    /**
     * This method enables the authentication.
     */
    public abstract void enableAuthentication();
    
    /**
     * This method returns whether the authentication process is
     * enabled or not.
     * @return True if the authentication is enabled, otherwise false
     */
    public abstract boolean isAuthEnabled();
}
