package com.zalvidor.nsc.android.common.network;

import com.zalvidor.nsc.common.common.timer.TimerManager;
import com.zalvidor.nsc.common.common.timer.TimerRunnable;
import com.zalvidor.nsc.common.common.timer.TimerType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Timer used to trigger the network information retrieval at certain intervals. Registers on timer
 * event and periodically triggers the network information check.
 */
public class NetworkStateTimerPolling implements TimerRunnable<TimerType> {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkStateTimerPolling.class);
    /**
     * 10000 ms, so a check is triggered about every 10 seconds while the timer is registered.
     */
    private static final int NET_STATE_MONITOR_PERIODIC_INTERVAL_TIMER = 10000;// in ms

    private final NetworkStateChangeTriggerListener listener;

    /**
     * Construct a timer that periodically triggers a network state check.
     *
     * @param listener The object implementing the {@link NetworkStateChangeTriggerListener}
     *            interface.
     */
    public NetworkStateTimerPolling(final NetworkStateChangeTriggerListener listener) {
        this.listener = listener;
    }

    /**
     * Start polling by registering the timer
     */
    public void init() {
        registerTimerForNetworkChangePolling();
    }

    /**
     * De-register the timer
     */
    public void deinit() {
        unregisterTimerForNetworkChangePolling();
    }

    /**
     * Timer callback: re-arms the timer and triggers the network state check
     *
     * @param timerType The timer Type of the timer
     * @param timerData The information stored for the timer
     */
    @Override
    public void run(final TimerType timerType, final Object timerData) {
        LOGGER.debug("Network Change Polling timer expired. Checking if network is updated");

        // The timer is registered again on each expiry. Doing this before the check keeps polling
        // going even if triggerCheck throws.
        registerTimerForNetworkChangePolling();

        // notify the listener
        if (listener != null) {
            listener.triggerCheck();
        }

    }

    private void registerTimerForNetworkChangePolling() {
        TimerManager.registerTimer(
            TimerType.TIMER_TYPE_NET_STATE_MONITOR_LOCAL_IP_CHECK, NET_STATE_MONITOR_PERIODIC_INTERVAL_TIMER, this
        );
    }

    private void unregisterTimerForNetworkChangePolling() {
        // Deletes the pending timer, registered with no value. Nothing further fires until init
        // registers it again.
        TimerManager.deleteTimer(TimerType.TIMER_TYPE_NET_STATE_MONITOR_LOCAL_IP_CHECK);

    }

}
