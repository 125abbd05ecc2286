/*
 * Passes presence publish, unpublish and status-update requests from the app to a remote service
 * over Binder, and reads the user and device names back from it. Each call looks up the service
 * interface from the binder of the connection held by the superclass, which targets the component
 * name built from the two constants. The caller's callback is wrapped in a Binder stub so the
 * remote reply can reach it. A RemoteException during a request becomes a status-500 response sent
 * to the same callback, while the name getters return null instead.
 */
package com.zalvidor.cs.internal.presence;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;

import com.zalvidor.cs.internal.ConvergedServicesClientImpl;
import com.zalvidor.cs.presence.PresenceCallback;
import com.zalvidor.cs.presence.PresenceClient;
import com.zalvidor.cs.presence.PresenceResponse;
import com.zalvidor.cs.presence.PresenceSourceDocument;
import com.zalvidor.cs.presence.UserStatus;

public class PresenceClientImpl extends ConvergedServicesClientImpl implements PresenceClient {

    private static final String SERVICE_PACKAGE = "com.zalvidor.nsc.android";
    private static final String SERVICE_CLASS = "com.zalvidor.nsc.android.presence.PresenceService";

    /**
     * Constructor for when Presence client is used to publish information in PresenceService
     * @param applicationContext the context of the requesting application
     */
    public PresenceClientImpl(Context applicationContext) {
        super(applicationContext, new ComponentName(SERVICE_PACKAGE, SERVICE_CLASS));
    }

    @Override
    public void publish(PresenceSourceDocument source, final PresenceCallback callback) {
        try {
            // The callback must not be null, because both the remote reply and the failure path
            // call it.
            getPresenceService().publish(source, new IPresenceResponseCallback.Stub() {
                @Override
                public void onResponse(PresenceResponse response) throws RemoteException {
                    callback.onResponse(response);
                }
            });

        } catch (RemoteException e) {
            // Only RemoteException is caught. In that case the caller gets the error response on
            // its own thread, before publish returns.
            callback.onResponse(createErrorResponse());
        }
    }

    @Override
    public void unpublish(PresenceSourceDocument source, final PresenceCallback callback) {
        try {
            getPresenceService().unpublish(source, new IPresenceResponseCallback.Stub() {
                @Override
                public void onResponse(PresenceResponse response) throws RemoteException {
                    callback.onResponse(response);
                }
            });

        } catch (RemoteException e) {
            callback.onResponse(createErrorResponse());
        }
    }

    @Override
    public void updateStatus(UserStatus status, final PresenceCallback callback) {
        try {
            getPresenceService().updateStatus(status, new IPresenceResponseCallback.Stub() {
                @Override
                public void onResponse(PresenceResponse response) throws RemoteException {
                    callback.onResponse(response);
                }
            });

        } catch (RemoteException e) {
            callback.onResponse(createErrorResponse());
        }
    }

    @Override
    public String getUserName() {
        String identity = null;

        try {
            // The exception is swallowed, so a null result can mean either that the service has no
            // name or that the call failed.
            identity = getPresenceService().getUserName();

        } catch (RemoteException e) {
            // Nothing to do. Sorry!
        }

        return identity;
    }

    @Override
    public String getDeviceName() {
        String deviceName = null;

        try {
            deviceName = getPresenceService().getDeviceName();

        } catch (RemoteException e) {
            // Nothing to do. Sorry!
        }

        return deviceName;
    }

    private static PresenceResponse createErrorResponse() {
        return new PresenceResponse(500, 0L);
    }

    private IPresenceService getPresenceService() {
        // The interface is resolved again on every request, so each call uses whatever binder the
        // connection holds at that moment.
        return IPresenceService.Stub.asInterface(getConnection().getBinder());
    }
}
