package com.zalvidor.cs.internal.messaging;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;

import com.zalvidor.cs.internal.messaging.exception.DisconnectedFromServiceException;
import com.zalvidor.cs.internal.messaging.model.ServerConnectionState;

import java.lang.ref.WeakReference;

/**
 * Manages binding and callback connections.
 */
public class MessagingServiceManager implements IBinder.DeathRecipient, IMessagingServiceController {

    public static final String MESSAGING_SERVICE_ACTION = "com.zalvidor.messaging.MESSAGING_SERVICE_ACTION";
    public static final String MESSAGING_SERVICE_PACKAGE_NAME = "com.zalvidor.nsc.android";
    // Added when starting the service to indicate the requested connection state
    public static final String REQUESTED_MESSAGING_SERVICE_STATE = "REQUESTED_MESSAGING_SERVICE_STATE";


    private WeakReference<Context> mContextRef;
    private IMessagingService mMessagingService;
    private Intent mXmppServiceConnectIntent;
    private boolean mBound = false;
    // True from bindService until unbindService, whether or not the service is connected.
    private boolean mBindRequested = false;

    private ServiceConnection mXmppServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            mMessagingService = IMessagingService.Stub.asInterface(service);

            if (null != mMessagingService) {
                //We don't have the binding yet but only after this code block is complete
                //but we double check that we have it to not unbind a non-existing service
                mBound = true;
                try {
                    // Registers this object as the DeathRecipient, so binderDied runs if the
                    // service process dies.
                    service.linkToDeath(MessagingServiceManager.this, 0);
                    mMessagingService.addConnectionListener(serviceCallback);
                    messagingController.setMessagingService(mMessagingService);
                    // Listeners are told only after the death link, the service listener and the
                    // controller are all wired up, so they can use the service at once.
                    serviceCallback.onServiceConnected();
                } catch (RemoteException ignore) {
                    //do nothing since the service is being established and if anything
                    //does go wrong we already handle lost service binding
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mMessagingService = null;
            // With mBound cleared, a later binderDied does not rebind; the binding itself stays
            // registered until unbindService.
            mBound = false;
            serviceCallback.onServiceDisconnected();
            messagingController.setMessagingService(null);
        }
    };

    private MessagingServiceCallback serviceCallback;
    private MessagingControllerImpl messagingController = new MessagingControllerImpl();
    private MessagingStorageImpl messagingStorage = new MessagingStorageImpl();

    public void onCreate(Context context) {
        // Held weakly so the manager does not keep the context alive. Every use checks get() and
        // does nothing on null.
        mContextRef = new WeakReference<Context>(context);
        mXmppServiceConnectIntent = new Intent(MESSAGING_SERVICE_ACTION);
        mXmppServiceConnectIntent.setPackage(MESSAGING_SERVICE_PACKAGE_NAME);
        // The cast selects the Parcelable overload of putExtra. The same intent is used to start
        // and to bind, so both requests carry the state.
        mXmppServiceConnectIntent.putExtra(REQUESTED_MESSAGING_SERVICE_STATE,
                (Parcelable) ServerConnectionState.CONNECTED);
        this.serviceCallback = new MessagingServiceCallback();
        this.messagingStorage.setContext(mContextRef.get());
    }

    public void onDestroy() {
        // Unbind first, because unbinding needs the context that is cleared next.
        unbindService();
        this.mContextRef.clear();
        this.messagingStorage.setContext(null);
    }

    public boolean bindService() {
        boolean result = false;
        Context context = this.mContextRef.get();
        if (null != context) {
            result = context.bindService(mXmppServiceConnectIntent, mXmppServiceConnection, Context.BIND_AUTO_CREATE);
            mBindRequested = true;
        }

        return result;
    }

    public boolean startServiceAndBind() {

        boolean result = false;
        Context context = this.mContextRef.get();
        if (null != context) {
            // Starting the service as well as binding keeps it running after the last client
            // unbinds.
            context.startService(mXmppServiceConnectIntent);
            result = context.bindService(mXmppServiceConnectIntent, mXmppServiceConnection, Context.BIND_AUTO_CREATE);
            mBindRequested = true;
        }

        return result;
    }

    public void unbindService() {
        // Unbinds at most once per binding, also while the bind is pending or after the service
        // died. Repeat calls do nothing until bindService runs again.
        if (mBindRequested) {
            mBindRequested = false;

            try {
                // The listener is removed before unbinding so the service stops calling back into
                // this process.
                if (mMessagingService != null) {
                    mMessagingService.removeConnectionListener(serviceCallback);
                }
            } catch (RemoteException ignore) {
                //do  nothing since we already lost connection to the service and need to destroy it anyway
            }
            Context context = this.mContextRef.get();
            if (null != context) {
                context.unbindService(mXmppServiceConnection);
            }
            mBound = false;
            mMessagingService = null;
            messagingController.setMessagingService(null);
        }
    }

    @Override
    public boolean addConnectionListener(IMessagingServiceListener listener) {
        return this.serviceCallback.addListener(listener);
    }

    @Override
    public boolean removeConnectionListener(IMessagingServiceListener listener) {
        return this.serviceCallback.removeListener(listener);
    }

    @Override
    public ServerConnectionState getConnectionState() throws DisconnectedFromServiceException {

        ServerConnectionState connectionState = null;
        // Returns null when not bound. Only a failed remote call throws.
        if (mMessagingService != null) {
            try {
                connectionState = mMessagingService.getServerConnectionState();
            } catch (RemoteException re) {
                throw new DisconnectedFromServiceException(re);
            }
        }
        
        return connectionState;
    }

    /**
     * Get this implementation of IMessagingServiceController
     *
     * @return IMessagingServiceController controller that can be used to control the Messaging Client Service.
     */
    public IMessagingServiceController getServiceController() {
        return this;
    }

    /**
     * Get this implementation of IMessagingController
     *
     * @return IMessagingController controller that can be used to control the send and receive of messages.
     */
    public IMessagingController getMessaging() {
        return this.messagingController;
    }

    /**
     * Get this implementation of IMessagingStorage
     *
     * @return IMessagingStorage that can be used to store and read messages.
     */
    public IMessagingStorage getMessagingStore() {
        return this.messagingStorage;
    }

    @Override
    public void binderDied() {
        // if we still have a bind reestablish
        if (mBound) {
            // mBound is left set here, and the rebind reuses the same intent and connection.
            bindService();
        }
    }

    public boolean isBound() {
        return mBound;
    }

}
