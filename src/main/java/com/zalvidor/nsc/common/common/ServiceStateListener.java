package com.zalvidor.nsc.common.common;

/**
 * This is interface that should be used by NSC service to get state callbacks related to itself.
 *
 */
public interface ServiceStateListener {
    /**
     * Callbacks through which the service reports its own idle, running or error state.
     */
    public void setIdleState();
    public void setRunningState(String message);
    public void setErrorState(String error);
}
