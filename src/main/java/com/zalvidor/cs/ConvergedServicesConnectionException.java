package com.zalvidor.cs;

/**
 * {@link ConvergedServicesConnectionException} is thrown whenever Converged Services service is unable to perform an operation
 * reported to client's app via {@link ConvergedServicesClient.ConnectionCallback#onDisconnected()}
 * or in case client tries to perform an operation although it is not connected to the service.
 */
public class ConvergedServicesConnectionException extends RuntimeException {

    /**
     * Constructs a new {@link ConvergedServicesConnectionException} with the given message.
     *
     * @param message optional information about the exceptional circumstance
     */
    public ConvergedServicesConnectionException(String message) {
        // Unchecked, so calls on a disconnected client fail at runtime and callers are not forced
        // to declare or catch it.
        super(message);
    }
}
