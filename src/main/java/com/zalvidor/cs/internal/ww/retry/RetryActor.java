/*
 * Scheduling controls used to reconnect, cancel pending reconnects and swap the retry strategy.
 */
package com.zalvidor.cs.internal.ww.retry;

public interface RetryActor {

    void reconnectAfter(int delay);

    void reconnect();

    void cancelReconnect();

    void setRetryStrategy(RetryStrategy retryStrategy);
}
