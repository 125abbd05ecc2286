package com.zalvidor.cs;

import android.support.annotation.NonNull;

/**
 * Lifecycle shared by every client: check getStatus(), call connect(), wait for onConnected(),
 * then run operations, and release with disconnect(). Negative status codes are failures and zero
 * is success. In ConvergedServicesClientImpl a negative status means no bind was attempted, so
 * onConnected() will never arrive for that call. Every operation other than status, connect and
 * callback registration needs a live binding, and otherwise throws
 * ConvergedServicesConnectionException.
 */
public interface ConvergedServicesClient {

    /**
     * A {@link ConvergedServicesClient} creation method was unable to connect to the Converged Services core package
     */
    int STATUS_CONVERGED_SERVICES_MISSING = -1;
    /**
     * The installed Converged Services core package version is incompatible with this client
     */
    int STATUS_CONVERGED_SERVICES_VERSION_INCOMPATIBLE = -2;
    /**
     * A {@link ConvergedServicesClient} is ready to use or was been able to connect
     */
    int STATUS_OK = 0;

    /**
     * <p>Establishes binding to the service.
     * It's now a responsibility of a developer to create a {@link ConnectionCallback} and register it via {@link #setConnectionCallback(ConnectionCallback)}
     * to be notified when the connection has been established.</p>
     * <p>Calling this method has no effect when the client is already connected.
     * This method is NOT thread safe.
     * You should currently bind the service in order to successfully perform any operation.
     * It's the best practice to make this call and perform all calls serially on some thread but do not use the main thread.</p>
     *
     * @return {@link #STATUS_OK} if the binding request has been sent to the service.
     * Connection establishment is performed asynchronous which means that this method does NOT wait for the service to be found.
     * Unless this method returned {@link #STATUS_OK} the client can not perform any operation for sure.
     */
    int connect();

    /**
     * <p>Checks whether or not the client is connected to the service.
     * For the most type-safe behavior it's advised to not use this method and relay on {@link ConnectionCallback#onConnected()}.</p>
     *
     * @return a boolean value which denotes the current state of the connection.
     * {@code true} if the client can perform operations, {@code false} otherwise.
     */
    boolean isConnected();

    /**
     * <p>Removes current connection callback and registers a new one.</p>
     * <p>To release a client properly you should unregister all callbacks (by passing null to this method)
     * and unbind the service via {@link #disconnect}.</p>
     *
     * @param cb the callback to be passed, null to remove the most recently passed one
     */
    void setConnectionCallback(@NonNull ConnectionCallback cb);

    /**
     * <p>Unbinds the service. It's better to proceed with all clean-up operations in one thread.</p>
     */
    void disconnect();

    /**
     * <p>Checks the Converged Services version installed on the current device.</p>
     *
     * @return this method may return one of the following values:
     * {@link #STATUS_CONVERGED_SERVICES_VERSION_INCOMPATIBLE},
     * {@link #STATUS_CONVERGED_SERVICES_MISSING},
     * {@link #STATUS_OK}.
     */
    int getStatus();

    /**
     * <p>The interface which defines methods which must be implemented in order to handle connection state changes for any {@link ConvergedServicesClient}.</p>
     */
    interface ConnectionCallback {

        /**
         * <p>This method will be called once connection has been successfully established.</p>
         */
        void onConnected();

        /**
         * <p>This method will be called if any problem occurs during communication with Converged Services core package.</p>
         */
        void onDisconnected();
    }
}
