package com.zalvidor.cs.identity;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.zalvidor.cs.ConvergedServicesClient;

/**
 * Identity operations run over the shared service connection. getToken blocks and is marked as
 * worker-thread only. Check isUserLoggedIn() first, and read the TokenResponse code before using
 * the token, because a logged-in user can still get a failure code.
 */
public interface IdentityClient extends ConvergedServicesClient {

    /**
     * Checks whether or not there is a user logged into a device. The responsibility
     * to check result of this method before invoking any other call lays on the client app side.
     * @return <code>true</code> if there is a verified user logged into the device,
     *    <code>false</code> otherwise.
     * @see #getToken(String) 
     */
    boolean isUserLoggedIn();

    /**
     * <p>Method for obtaining a secure token for an authorized user. Please note that
     * <code>servicePath</code> parameter must point to an authorized place, controlled
     * by Converged Services.</p>
     * <p>It may happen, that an authorization fails despite the fact that a user has
     * logged in properly. This may be caused by a communication breakdown.</p>
     *
     * @param servicePath The path of the service for which the token will be
     *    requested. This path comes as a part of the URL of a resource. Must NOT be null.
     * @return To verify the success, please check the return code. and in case of
     *   an authorization failed a reason of failure.
     * @see #isUserLoggedIn() 
     * @see TokenResponse#RESPONSE_OK
     * @see TokenResponse#RESPONSE_NOT_AUTHORIZED
     */
    @WorkerThread
    TokenResponse getToken(@NonNull String servicePath);

    /**
     * <p>Registers a new identity callback. To release a client properly you have to unregister
     * all callbacks you have passed to this method. Please see {@link ConvergedServicesClient#disconnect()}
     * to learn how to release a client properly.</p>
     *
     * @param callback callback to be notified about all state changes of a user. Must NOT be null.
     * @return <code>true</code> if the callback was properly registered, <code>false</code> otherwise.
     */
    boolean registerIdentityCallback(@NonNull IdentityCallback callback);
}
