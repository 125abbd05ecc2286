package com.zalvidor.nsc.common.common.timer;

/**
 * Interface for common timer requests.
 * 
 */
public interface TimerRunnable<T extends TimerType> {

    /**
     * Invoked from TimersQueue.handleMessage, not the timer thread, with the registered type and
     * value.
     */
    void run(T timerType, Object value);

}
