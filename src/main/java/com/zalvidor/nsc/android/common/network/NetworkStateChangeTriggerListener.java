package com.zalvidor.nsc.android.common.network;

/**
 * Implementations perform a network state check when triggerCheck() is called. Triggers may come
 * from a link state change event (see {@link AndroidNetStateMonitor}) or from the periodic timer
 * {@link NetworkStateTimerPolling}.
 */

public interface NetworkStateChangeTriggerListener {

    /**
     * Only starts a check; results arrive through NetworkStateChangeDataListener.networkChange.
     */
    public void triggerCheck();
}
