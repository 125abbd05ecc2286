/*
 * Never asks for a reconnect. Any result code other than 1000 only marks the event as registering,
 * with a postponement description, before the event reaches the callback.
 */
package com.zalvidor.cs.internal.ww.retry;

import com.zalvidor.cs.internal.wirelesswatchers.events.ConnectionStatus;
import com.zalvidor.cs.internal.wirelesswatchers.events.Event;

public class NoRetryRegistrationStrategy implements RetryStrategy {

    @Override
    public RetryStatus nextRetry(Event event) {

        if(event.resultCode != 1000){
            event.setStatus(ConnectionStatus.REGISTERING);
            event.setResultDesc("Postponing due to network problems");
        }

        return RetryStatus.NO_NEED_TO_RETRY;
    }
}
