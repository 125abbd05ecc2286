package com.zalvidor.cs.internal.ww.retry;

/**
 * It creates RetryRegistrationStrategy and NoRetryRegistrationStrategy instances to be used internally
 */
public class RetryStrategyFactory {

    private RetryStrategyFactory() {}

    /**
     * Neither strategy has fields, so a single shared instance of each is given to every caller.
     */
    private static RetryStrategy RETRY_STRATEGY_INSTANCE   = new RetryRegistrationStrategy();
    private static RetryStrategy NO_RETRY_STRATEGY_INSTANCE = new NoRetryRegistrationStrategy();

    /**
     * Gets singleton instance of RetryRegistrationStrategy
     * @return RetryRegistrationStrategy
     */
    public static RetryStrategy getRetryStrategyInstance() {
        return RETRY_STRATEGY_INSTANCE;
    }

    /**
     * Gets singleton instance of NoRetryRegistrationStrategy
     * @return NoRetryRegistrationStrategy
     */
    public static RetryStrategy getNoRetryStrategyInstance() {
        return NO_RETRY_STRATEGY_INSTANCE;
    }
}
