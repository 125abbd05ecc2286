package com.zalvidor.nsc.android.common.network;

import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.zalvidor.nsc.common.common.NSCWakeLock;
import com.zalvidor.nsc.common.common.locator.ServiceLocator;
import com.zalvidor.nsc.common.common.network.NetStateInfo;

/**
 * This class is responsible for constructing Connection Information Object and passing it to
 * appropriate callback
 */
class ConnectionValidationExecutor extends AsyncTask<Integer, Integer, Void> {
    private final ConnectivityManager connectivityManager;
    private final NetworkStateChangeDataListener networkDataListener;
    private final String primaryHost;
    private final String secondaryHost;
    /**
     * Static, so every executor instance shares it. Checks run one at a time even when several
     * tasks have been started.
     */
    private static final Object lock = new Object();

    /**
     * Instantiates a new connection validation executor.
     * 
     * @param networkDataListener
     *            Object implementing {@link NetworkStateChangeDataListener} interface
     * @param connectivityManager
     *            the connectivity manager
     * @param host
     *            Single host we want to extract network information for
     */
    public ConnectionValidationExecutor(final NetworkStateChangeDataListener networkDataListener,
        final ConnectivityManager connectivityManager, final String host) {
        this.connectivityManager = connectivityManager;
        this.networkDataListener = networkDataListener;
        this.primaryHost = host;
        // An empty secondary host is skipped during resolution, so results carry only primary-host
        // addresses.
        this.secondaryHost = "";
    }

    /**
     * Instantiates a new connection validation executor.
     * 
     * @param networkDataListener
     *            Object implementing the {@link NetworkStateChangeDataListener} interface
     * @param connectivityManager
     *            the connectivity manager
     * @param primaryHost
     *            Primary host we want to extract network information for
     * @param secondaryHost
     *            Secondary host we want to extract network information for
     */
    public ConnectionValidationExecutor(final NetworkStateChangeDataListener networkDataListener,
        final ConnectivityManager connectivityManager, final String primaryHost,
        final String secondaryHost) {
        this.connectivityManager = connectivityManager;
        this.networkDataListener = networkDataListener;
        this.primaryHost = primaryHost;
        this.secondaryHost = secondaryHost;
    }

    private NSCWakeLock acquireWakeLock() {
        // The thread id in the name tells apart wake locks held by different worker threads.
        final String wakeLockId =
            "NetworkChange:" + Thread.currentThread().getId();

        return ServiceLocator.getLocator().getWakeLockManager().acquireWakeLock(wakeLockId);
    }

    private void releaseWakeLock(final NSCWakeLock wakeLock) {
        ServiceLocator.getLocator().getWakeLockManager().releaseWakeLock(wakeLock);
    }

    /**
     * Construct Network Information Object from given Primary or Secondary Host (or both).
     * 
     */
    @Override
    protected Void doInBackground(final Integer... params) {
        // Named for log output, with the thread id included.
        Thread.currentThread().setName("AndrNetStateMon:" + Thread.currentThread().getId());
        synchronized (lock) {
            // Acquired inside the lock so the device stays awake through host resolution and the
            // listener callback. The finally block releases it even if either of them throws.
            final NSCWakeLock wakeLock = acquireWakeLock();
            try {
                final NetStateInfo info =
                    NetworkUtils.retrieveConnectionInfo(connectivityManager, primaryHost, secondaryHost);
                networkDataListener.networkChange(info);
            } finally {
                releaseWakeLock(wakeLock);
            }
            return null;
        }
    }
}
