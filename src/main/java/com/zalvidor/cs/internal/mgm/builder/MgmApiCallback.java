/*
 * Receives operation results from the service through the binder stub and hands each one to a
 * small thread pool, so the incoming call returns at once. Each queued task looks up the listener
 * registered under the operation id in a map shared with the controller, removes it and calls it,
 * so a listener receives at most one result. Success results reach a listener only when its type
 * matches the kind of result, while failures reach any listener. onDestroy empties the map and
 * stops the pool.
 */
package com.zalvidor.cs.internal.mgm.builder;

import android.util.Log;

import com.zalvidor.cs.internal.mgm.IMgmController;
import com.zalvidor.cs.internal.mgm.IMgmServiceCallback;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class MgmApiCallback extends IMgmServiceCallback.Stub {

    private final static String TAG = "MgmApiCallback";

    /** Initial number of threads */
    private final static int INITIAL_NUMBER_OF_THREADS = 1;
    /** Maximum number of threads */
    private final static int MAX_NUMBER_OF_THREADS = 2;
    /** Time to keep maximum number of threads alive */
    private final static long MAX_TIME_KEEP_MAX_THREADS_SECONDS = 3;

    BlockingQueue<Runnable> workingQueue;
    /**
     * With a single worker thread, listeners are called one at a time in the order the service's
     * calls were queued.
     */
    ThreadPoolExecutor executor;

    /**
     * Keyed by the builders' uniqueOperationId strings. It is the same map instance that the
     * controller fills in addOperationResultListener.
     */
    Map<String, IMgmController.MgmApiMethodResultListener> operationListeners;

    /**
     * Leaves operationListeners unset, so the public constructor must chain through here to get a
     * working pool.
     */
    private MgmApiCallback() {
        // The queue is unbounded, so results wait in it rather than being rejected while the
        // threads are busy, and a second thread is not started since the queue never fills.
        workingQueue = new LinkedBlockingQueue<Runnable>();
        executor = new ThreadPoolExecutor(INITIAL_NUMBER_OF_THREADS, MAX_NUMBER_OF_THREADS,
                MAX_TIME_KEEP_MAX_THREADS_SECONDS, TimeUnit.SECONDS, workingQueue);
    }

    public MgmApiCallback(Map<String, IMgmController.MgmApiMethodResultListener> operationListeners) {
        this();

        // The map is stored, not copied, so listeners the controller adds later are visible to the
        // queued tasks.
        this.operationListeners = operationListeners;
    }

    @Override
    public void onSuccessGroupOperation(final String operationId,
            final MgmGroup group) {
        Runnable runnable = this.getOnSuccessRunnable(operationId, group);
        // Once onDestroy has shut the pool down, ThreadPoolExecutor's default policy rejects new
        // tasks with RejectedExecutionException.
        executor.execute(runnable);
    }

    @Override
    public void onSuccessMembershipUpdateOperation(final String operationId,
            final List<String> membersUnsIds,
            final List<String> groupUnsIds,
            final List<String> failedUnsIds,
            final List<String> errorCodes) {
        Runnable runnable = this.getOnSuccessRunnable(operationId,
                membersUnsIds, groupUnsIds, failedUnsIds, errorCodes);
        executor.execute(runnable);
    }

    @Override
    public void onFailure(String operationId, int errorCode, String message) {
        Runnable runnable = this.getOnFailureRunnable(operationId, errorCode, message);
        executor.execute(runnable);
    }

    private Runnable getOnSuccessRunnable(final String operationId,
                                          final MgmGroup group) {
        return new Runnable() {
            @Override
            public void run() {
                IMgmController.MgmApiMethodResultListener listener = operationListeners.get(operationId);
                // Only group-operation listeners, such as those registered by a create builder,
                // receive this result. A membership listener registered under the same id is left
                // in the map, and only a log line is written.
                if (null != listener && (listener instanceof IMgmController.MgmGroupOperationResultListener)) {
                    // Removing the entry before calling the listener means a repeated result for
                    // the same id finds nothing and is only logged.
                    operationListeners.remove(operationId);
                    ((IMgmController.MgmGroupOperationResultListener)listener).onSuccess(group);
                    Log.d(TAG, "removed callback listener:" + operationId );
                } else {
                    Log.d(TAG, "callback missing for operation:" + operationId );
                }
            }
        };
    }

    private Runnable getOnSuccessRunnable(final String operationId,
                                          final List<String> membersUnsIds,
                                          final List<String> groupUnsIds,
                                          final List<String> failedUnsIds,
                                          final List<String> errorCodes) {
        return new Runnable() {
            @Override
            public void run() {
                IMgmController.MgmApiMethodResultListener listener = operationListeners.get(operationId);
                // The mirror of the group case: only a MgmGroupMembershipResultListener, such as
                // one registered by an add-members builder, receives the four lists.
                if (null != listener && (listener instanceof IMgmController.MgmGroupMembershipResultListener)) {
                    operationListeners.remove(operationId);
                    ((IMgmController.MgmGroupMembershipResultListener)listener).onSuccess(membersUnsIds, groupUnsIds, failedUnsIds, errorCodes);
                    Log.d(TAG, "removed callback listener:" + operationId );
                } else {
                    Log.d(TAG, "callback missing for operation:" + operationId );
                }
            }
        };
    }

    private Runnable getOnFailureRunnable(final String operationId,
                                          final int errorCode,
                                          final String message) {
        return new Runnable() {
            @Override
            public void run() {
                IMgmController.MgmApiMethodResultListener listener = operationListeners.get(operationId);
                // No type check is needed because onFailure is declared on the common listener
                // type.
                if (null != listener) {
                    operationListeners.remove(operationId);
                    listener.onFailure(errorCode, message);
                    Log.d(TAG, "removed callback listener:" + operationId );
                } else {
                    Log.d(TAG, "callback missing for operation:" + operationId );
                }
            }
        };
    }

    public void onDestroy() {
        // Because the map is shared, this also drops every listener still registered in the
        // controller.
        operationListeners.clear();
        executor.shutdown();
    }
}
