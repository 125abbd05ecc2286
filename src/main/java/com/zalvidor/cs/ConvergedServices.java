package com.zalvidor.cs;

import android.content.Context;

import com.zalvidor.cs.identity.IdentityClient;
import com.zalvidor.cs.internal.identity.IdentityClientImpl;
import com.zalvidor.cs.internal.presence.PresenceClientImpl;
import com.zalvidor.cs.presence.PresenceClient;

/**
 * Static factory for Converged Services clients and cannot be instantiated. Each call returns a
 * new, unconnected client, so the caller owns its connect and disconnect lifecycle.
 */
public final class ConvergedServices {

    /**
     * getStatus() looks up this package before any bind. If it is not installed, the result is
     * STATUS_CONVERGED_SERVICES_MISSING.
     */
    public static final String PACKAGE_NAME = "com.zalvidor.nsc.android";

    // NO-OP constructor
    private ConvergedServices() {
    }

    /**
     * <p>The factory method used to obtain a new instance of an {@link IdentityClient}.
     * The newly created instance will have to be connected explicitly using {@link IdentityClient#connect()}.
     * Otherwise it will be in the disconnected state and every method call except
     * {@link ConvergedServicesClient#getStatus()}, {@link ConvergedServicesClient#connect()} and
     * {@link ConvergedServicesClient#setConnectionCallback(ConvergedServicesClient.ConnectionCallback)}
     * will end with {@link ConvergedServicesConnectionException}.</p>
     *
     * @param context the Context used to bind the service. Must NOT be null.
     * @return a new instance of an {@link IdentityClient}. NEVER null.
     */
    public static IdentityClient newIdentityClient(Context context) {
        return new IdentityClientImpl(context);
    }

    /**
     * <p>The factory method used to obtain a new instance of an {@link PresenceClient}.
     * The newly created instance will have to be connected explicitly using {@link PresenceClient#connect()}.
     * Otherwise it will be in the disconnected state and every method call except
     * {@link ConvergedServicesClient#getStatus()}, {@link ConvergedServicesClient#connect()} and
     * {@link ConvergedServicesClient#setConnectionCallback(ConvergedServicesClient.ConnectionCallback)}
     * will end with {@link ConvergedServicesConnectionException}.</p>
     *
     * @param context the Context used to bind the service. Must NOT be null.
     * @return a new instance of an {@link PresenceClient}. NEVER null.
     */
    public static PresenceClient newPresenceClient(Context context) {
        return new PresenceClientImpl(context);
    }
}
