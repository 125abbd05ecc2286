package com.zalvidor.cs.internal.ww.retry;

import com.zalvidor.cs.internal.wirelesswatchers.events.Event;

/**
 * It represents a retry strategy, which allows obtain the next retry action
 * based in an event received.
 */
public interface RetryStrategy {

    /**
     * Each timeout is in milliseconds: 30000 for a short retry and 300000 for a long one.
     * RetryWatcherConnection passes only the two reconnection values as delays.
     */
    public enum RetryStatus {
        DROP_REGISTRATION(0),
        NO_NEED_TO_RETRY(2),
        RECONNECTION_SHORT_RETRY(30 * 1000),
        RECONNECTION_LONG_RETRY(5 * 60 * 1000);

        private int timeout;

        private RetryStatus(int timeout) {
            this.timeout = timeout;
        }

        public int getTimeout() {
            return timeout;
        }
    }

    RetryStatus nextRetry(Event event);
}
