/*
 * Turns connectivity events into ConnectionStatus values for a ConnectionManagerListener, and
 * retries when an address cannot be resolved. onNewConnectionEvent builds the status through
 * verifyConnectivity and passes it on. On UnresolvableAddressException it arms a one-second retry
 * timer that fetches fresh info from the wrapper and queues it. Subclasses supply start, stop, the
 * RAT mapping and the event queue.
 */
package com.zalvidor.nsc.common.common.connmgr;

import com.zalvidor.nsc.common.common.network.ApnResolver;
import com.zalvidor.nsc.common.common.network.IpAddressResolver;
import com.zalvidor.nsc.common.common.network.exception.UnresolvableAddressException;
import com.zalvidor.nsc.common.common.timer.TimerManager;
import com.zalvidor.nsc.common.common.timer.TimerRunnable;
import com.zalvidor.nsc.common.common.timer.TimerType;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConnectionMonitor {

    public static final int IP_RESOLUTION_RETRY_TIMER = 1000; //ms

    private final static Logger LOGGER = LoggerFactory
            .getLogger(ConnectionMonitor.class);
    private ConnectivityManagerWrapper mConvMngr;
    private IpAddressResolver mIpResolver;
    private ApnResolver mApnResolver;
    private ConnectionManagerListener mConnListener;
    private AddrResolutionRetryTimer mRetryResolveTimer;
    

    public ConnectionMonitor(ConnectivityManagerWrapper convMngr,
            IpAddressResolver ipResolver, ApnResolver apnResolver,
            ConnectionManagerListener listener) {
        mConvMngr = convMngr;
        mIpResolver = ipResolver;
        mApnResolver = apnResolver;
        mConnListener = listener;
        mRetryResolveTimer = new AddrResolutionRetryTimer();
    }

    /**
     * Without a connection, the shared NO_NETWORK status is returned and the resolvers are not
     * called. Otherwise the IP and APN resolvers and getRatValue build a new status, and an
     * UnresolvableAddressException raised while doing so reaches the caller.
     */
    public synchronized ConnectionStatus verifyConnectivity(ConnectivityInfo eventInfo)
            throws UnresolvableAddressException {
        ConnectionStatus status;
        // Check if networking is switched on
        if (eventInfo.isConnected()) {
            // Active Interface is available
            LOGGER.debug("Examining Active Connection");
            String coaIp = mIpResolver.getIpAddress();
            short rat = getRatValue(eventInfo.getType(),
                    eventInfo.getDetailedType());
            String apn = mApnResolver.getApn();
            status = new ConnectionStatus(rat, apn, coaIp);
        } else {
            // No Active Interface available
            LOGGER.debug("No Active Connection Found");
            status = ConnectionStatus.CONNECTION_STATUS_NO_NETWORK;
        }
        return status;
    }

    public void onNewConnectionEvent(ConnectivityInfo event) {
        LOGGER.debug("Handling New Connection Event. " + event);

        try {
            ConnectionStatus connStatus = verifyConnectivity(event);
            LOGGER.debug("Active Connection Details, " + connStatus);
            mConnListener.statusChanged(connStatus);
        } catch (UnresolvableAddressException e) {
            LOGGER.debug("Start Retry Mechanism, cause is: " + e.getMessage());
            mRetryResolveTimer.register();
        }
    }
    
    /**
     * Entry point for fresh events: it stops any pending retry and resets the counter before
     * queueing, so a new event starts a new retry series.
     */
    public void addNewEventToQueue(ConnectivityInfo info){
        mRetryResolveTimer.cancel();
        addEventToQueue(info);
    }
    
    public abstract void start();

    public abstract void stop();
    
    public abstract short getRatValue(int type, int detailed);

    public abstract void addEventToQueue(ConnectivityInfo info);
    
    private class AddrResolutionRetryTimer implements
            TimerRunnable<TimerType> {
        private static final int MAX_RESOLVE_RETRY_COUNTER = 5;
        /**
         * The counter starts at 1 but becomes 0 after cancel or after the limit, so the first
         * series gets four retries (counts 2 to 5) and each later series gets five (counts 1 to
         * 5).
         */
        private AtomicInteger retryCount = new AtomicInteger(1);

        @Override
        public void run(TimerType timerType, Object value){
            LOGGER.debug("Address resolution retry timer triggered.");
            ConnectivityInfo info = mConvMngr.retreiveConnectivityInfo();
            if(info != null){
                // Retries go straight to addEventToQueue, not addNewEventToQueue, so the counter
                // keeps climbing across attempts; null info queues nothing and no further retry is
                // armed.
                addEventToQueue(info);                
            }
        }
        
        public void register(){
            LOGGER.debug("Add address resolution retry timer.");
            int counter = retryCount.incrementAndGet();
            if(counter <= MAX_RESOLVE_RETRY_COUNTER){
                LOGGER.debug(String.format("Winding up address resolution timer for %d time",counter));
                TimerManager.registerTimer(TimerType.TIMER_TYPE_CONN_MGR_IP_RESOLUTION_RETRY,
                        IP_RESOLUTION_RETRY_TIMER, this);
            }
            else
            {
                LOGGER.debug("Retry counter reached maximum. Resetting address resolution timer.");
                // Past the limit no timer is armed and the counter restarts at 0, so the next
                // failure begins a fresh series.
                retryCount.set(0);
            }
        }
        
        public void cancel()
        {
            retryCount.set(0);
            TimerManager.deleteTimer(TimerType.TIMER_TYPE_CONN_MGR_IP_RESOLUTION_RETRY);
        }
    }

}
