package com.zalvidor.cs.internal.mgm.builder;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.zalvidor.cs.internal.messaging.exception.DisconnectedFromServiceException;
import com.zalvidor.cs.internal.messaging.exception.IncompatibleApiException;
import com.zalvidor.cs.internal.mgm.IMgmController;
import com.zalvidor.cs.internal.mgm.IMgmService;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as both the controller and the factory for the builders. Each builder holds a strong
 * reference to it.
 */
public class MgmControllerImpl implements IMgmController {

    /** Log tag. */
    private static final String TAG = "MgmApi";

    private IMgmService mgmService;

    /**
     * Shared with MgmApiCallback, which removes entries from its worker threads while builders add
     * them. An entry stays until a matching result arrives or removeOperationResultListener is
     * called.
     */
    private Map<String, IMgmController.MgmApiMethodResultListener> mgmOperationListeners = new ConcurrentHashMap<String, IMgmController.MgmApiMethodResultListener>();

    /** Indicates if API is already checked and is it compatible or not */
    protected boolean isApiVersionChecked = false;
    /**
     * These flags cache the version check for the current service. They are reset whenever the
     * service changes or is found missing.
     */
    protected boolean isApiVersionCompatible = false;

    /**
     * The current Mgm API version. It is used for compatibility check, to know which methods
     * and features are supported by the current version of service.
     */
    protected int serviceApiVersion = 2;

    protected WeakReference<Context> contextWeakReference;

    private MgmApiCallback mgmServiceCallback;

    private MgmControllerImpl() {

    }

    /**
     * Create instance of MgmController.
     *
     * @param context
     *            The context.
     */
    public MgmControllerImpl(Context context) {
        this.contextWeakReference = new WeakReference<Context>(context);
        // One callback object is created here and registered with each new service, so the
        // listener map survives a service change.
        this.mgmServiceCallback = this.createMgmServiceCallback(mgmOperationListeners);
    }

    public void setMgmService(IMgmService mgmService) {
        // Services are compared by identity. Setting the same service again neither resets the
        // version check nor registers the callback again.
        if (this.mgmService != mgmService) {
            this.mgmService = mgmService;

            // signal need to check service compatibility
            isApiVersionChecked = false;
            isApiVersionCompatible = false;

            if (null != mgmService) {
                try {
                    // A failed registration is only logged. The service is still kept and requests
                    // can still be sent.
                    this.mgmService.setMgmServiceCallback(this.mgmServiceCallback);
                } catch (RemoteException re) {
                    Log.w(TAG, "could not set up the mgm service callback" + re);
                }
            }
        }
    }

    /**
     * Creates the callback that dispatches service results to the operation listeners.
     *
     * @param mgmOperationListeners The operation listeners, keyed by operation id.
     * @return The service callback.
     */
    private MgmApiCallback createMgmServiceCallback(Map<String, IMgmController.MgmApiMethodResultListener> mgmOperationListeners) {
        return new MgmApiCallback(mgmOperationListeners);
    }

    void addOperationResultListener(String operationId, IMgmController.MgmApiMethodResultListener listener) {
        mgmOperationListeners.put(operationId, listener);
    }

    // MgmControllerImpl is both the Controller and the builderFactory
    public void removeOperationResultListener(String operationId) {
        mgmOperationListeners.remove(operationId);
    }

    public IMgmService getMgmService() {
        return mgmService;
    }

    /**
     * Get new instance of {@link MgmCreateGroupMethodBuilder} that can be used for sending a
     * new CREATE request to the MGM Server.
     *
     * @param groupUnsId the group UNS ID
     * @return {@link MgmCreateGroupMethodBuilder}
     */
    @Override
    public MgmCreateGroupMethodBuilder getCreateGroupBuilder(String groupUnsId) {
        return new MgmCreateGroupMethodBuilder(this, groupUnsId);
    }

    /**
     * Get new instance of {@link MgmUpdateGroupMethodBuilder} that can be used for sending a
     * new UPDATE request to the MGM Server.
     *
     * @param groupUnsId the group UNS ID
     * @return {@link MgmUpdateGroupMethodBuilder}
     */
    @Override
    public MgmUpdateGroupMethodBuilder getUpdateGroupBuilder(String groupUnsId) {
        return new MgmUpdateGroupMethodBuilder(this, groupUnsId);
    }

    /**
     * Get new instance of {@link MgmAddMembersMethodBuilder} that can be used for sending a
     * new add membership request to the MGM Server.
     *
     * @param groupUnsId the group UNS ID
     * @return {@link MgmAddMembersMethodBuilder}
     */
    @Override
    public MgmAddMembersMethodBuilder getAddGroupMembersBuilder(String groupUnsId) {
        return new MgmAddMembersMethodBuilder(this, groupUnsId);
    }

    /**
     * Get new instance of {@link MgmRemoveMembersMethodBuilder} that can be used for sending a
     * new remove membership request to the MGM Server.
     *
     * @param groupUnsId the group UNS ID
     * @return {@link MgmRemoveMembersMethodBuilder}
     */
    @Override
    public MgmRemoveMembersMethodBuilder getRemoveGroupMembersBuilder(String groupUnsId) {
        return new MgmRemoveMembersMethodBuilder(this, groupUnsId);
    }

    /**
     * Get new  instance of {@link MgmRemoveGroupMethodBuilder} that can be used for sending a
     * new remove group request to the MGM Server.
     *
     * @param groupUnsId the group UNS ID
     * @return {@link MgmRemoveGroupMethodBuilder}
     */
    @Override
    public MgmRemoveGroupMethodBuilder getRemoveGroupBuilder(String groupUnsId) {
        return new MgmRemoveGroupMethodBuilder(this, groupUnsId);
    }

    /**
     * Checks if mgm service is available.
     *
     * @throws DisconnectedFromServiceException
     */
    public void checkServiceConnection() throws DisconnectedFromServiceException {
        if (null == this.mgmService) {
            // Clearing the flags forces a fresh remote version check once a service is set again.
            isApiVersionChecked = false;
            isApiVersionCompatible = false;
            throw new DisconnectedFromServiceException();
        }
    }

    @Override
    public int checkApiVersion() throws DisconnectedFromServiceException, IncompatibleApiException {
        this.checkServiceConnection();

        // Only the first call per service asks the service. The outcome, including
        // incompatibility, is cached, so later calls return or throw without a remote call.
        if (!isApiVersionChecked) {
            try {
                serviceApiVersion = mgmService.getApiVersion();
                isApiVersionChecked = true;

                // 2 is the only version accepted. Any other value is remembered and reported in
                // the exception.
                if (2 != serviceApiVersion) {
                    isApiVersionCompatible = false;
                    throw new IncompatibleApiException(serviceApiVersion);
                } else {
                    isApiVersionCompatible = true;
                }
            } catch (RemoteException re) {
                throw new DisconnectedFromServiceException(re);
            }
        } else if (!isApiVersionCompatible) {
            throw new IncompatibleApiException(serviceApiVersion);
        }

        return serviceApiVersion;
    }

    @Override
    public int getApiVersion() throws DisconnectedFromServiceException {
        this.checkServiceConnection();
        try {
            // Always asks the service and applies no compatibility rule, unlike checkApiVersion.
            return mgmService.getApiVersion();
        } catch (RemoteException re) {
            throw new DisconnectedFromServiceException(re);
        }
    }

    /**
     * The Service or Activity using this MgmController should call this method in its onDestroy to clean up the callback
     */
    public void onDestroy() {
        // Clears the listeners and stops the callback executor. The callback is created only in
        // the constructor, so this controller cannot dispatch results afterwards.
        if (null != this.mgmServiceCallback) {
            this.mgmServiceCallback.onDestroy();
        }
    }

    public Context getContext() {
        // Returns null once the context has been garbage collected.
        return this.contextWeakReference.get();
    }
}
