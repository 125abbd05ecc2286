package com.zalvidor.nsc.common.common;

/**
 * ClientService stops this only when its initialization fails.
 */
public interface StoppableService {
    /**
     * Stops the service.
     */
    public void stop();
}
