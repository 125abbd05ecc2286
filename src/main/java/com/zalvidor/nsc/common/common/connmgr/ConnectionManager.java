/*
 * Keeps the last known LTE connection status and multicast group address, and turns status changes
 * into an asynchronous IPC message. statusChanged is the entry point: the first status it receives
 * is only stored. Each later status that is not equal to the stored one replaces it and is sent
 * through notifyStatusChange. Subclasses supply initialize and cleanup, and callers feed statuses
 * in through statusChanged.
 */
package com.zalvidor.nsc.common.common.connmgr;

import com.zalvidor.nsc.common.common.NSCWakeLock;
import com.zalvidor.nsc.common.common.ipc.Ipc;
import com.zalvidor.nsc.common.common.ipc.exception.MessageNotSentException;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVTag;
import com.zalvidor.nsc.common.common.ipc.types.OpCode;
import com.zalvidor.nsc.common.common.locator.ServiceLocator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConnectionManager implements ConnectionManagerListener {
    
    private final static Logger LOGGER = LoggerFactory.getLogger(ConnectionManager.class);
    
    
    /**
     * Stays false until the first statusChanged call; while it is false, a status is stored
     * without any notification.
     */
    private boolean lteStatusInitialized =  false;
    
    private String multicastGroupAddress;
    private boolean multicastGroupsAddressInitialized = false;
    private ConnectionStatus lteStatus = null;
    
    public abstract boolean initialize();
    public abstract void cleanup();
    
    private synchronized void notifyStatusChange(){
        // The wake lock is held for the whole build-and-send and is released even when sending
        // fails, because MessageNotSentException is caught before the release.
        NSCWakeLock wLock = ServiceLocator.getLocator().getWakeLockManager().acquireWakeLock("ConnMgr");
        LOGGER.debug("Sending notification about new LTE status");
        TLVMessage msg = new TLVMessage(null, OpCode.CONN_MANAGER_CHANGE_OP, null);
        // lteStatus is non-null here because statusChanged stores newStatus, on which it has just
        // called equals, right before calling this method.
        msg.addValue(TLVTag.TLV_TAG_NETWORK_IP, lteStatus.getCoaIpAddress());
        msg.addValue(TLVTag.TLV_TAG_APN_ID, lteStatus.getApnName());
        msg.addValue(TLVTag.TLV_TAG_RAT_BIT, lteStatus.getRatBit());
      
        msg.setDstServiceID(Ipc.getServiceID());
        
        try {
            Ipc.sendAsyncMessage(msg);
        } catch (MessageNotSentException e) {
            LOGGER.error("Unable to send message.", e);
        }
        ServiceLocator.getLocator().getWakeLockManager().releaseWakeLock(wLock);
    }
    
    public void notifyMulticastGroupAddressChange(){
        
    }
    
    public boolean isLteStatusInitialized() {
        LOGGER.debug(String.format("Init status: LTEStatus(%s)",lteStatusInitialized));
        return lteStatusInitialized;
    }
    
    public void setLteStatusInitialized(boolean value) {
        lteStatusInitialized = value;
    }
    
    public boolean isMulticastGroupsAddressInitialized() {
        return multicastGroupsAddressInitialized;
    }
    
    public void setMulticastGroupsAddressInitialized(boolean value) {
        multicastGroupsAddressInitialized = value;
    }
    
    public ConnectionStatus getLteStatus() {
        return lteStatus;
    }
    
    public void setLteStatus(ConnectionStatus lteStatus) {
        this.lteStatus = lteStatus;
    }
    
    public String getMulticastGroupAddress() {
        return multicastGroupAddress;
    }

    public void setMulticastGroupAddress(String multicastGroupAddress) {
        this.multicastGroupAddress = multicastGroupAddress;
    }

    @Override
    public void statusChanged(ConnectionStatus newStatus) {
        LOGGER.debug("Status changed with new value " + newStatus);
        if(!isLteStatusInitialized()){
            // The flag is set before the status is stored, so a second identical status is ignored
            // and a different one is sent.
            setLteStatusInitialized(true);
            setLteStatus(newStatus);
        }
        else if(!newStatus.equals(getLteStatus())){
            LOGGER.debug("ConnectionStatus change detected, sending notification");
            setLteStatus(newStatus);
            notifyStatusChange();
        }
        else{
            LOGGER.debug("Ignoring ConnectionStatus change as no significant.");
        }
    }
    
    @Override
    public void multicastGroupAddressChanged(String newMulticastGroupAddress) {
        
    }
}
