package com.zalvidor.messaging.msgcommon.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvidor.messaging.msgcommon.NetworkUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A receiver for network connection state changes. Can be used for notifying specific observers
 * about connection losing and restoring
 */
public class NetworkConnectionChangeReceiver extends BroadcastReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkConnectionChangeReceiver.class);
    /**
     * CopyOnWriteArrayList lets observers add or remove themselves while being notified, since
     * each loop walks a snapshot. The list is static, so observers stay referenced until removed.
     */
    private static List<OnNetworkConnectionChangeListener> mNetworkObservers = new CopyOnWriteArrayList<>();

    /**
     * Should be invoked to subscribe for network connection changes
     * @param observer listener to be notified
     */
    public static void addNetworkObserver(final OnNetworkConnectionChangeListener observer) {
        // Duplicates are allowed: adding the same observer twice notifies it twice, and one remove
        // drops only one occurrence.
        mNetworkObservers.add(observer);
    }

    /**
     * Should be invoked to unsubscribe from network connection changes
     * @param observer listener to be removed
     */
    public static void removeNetworkObserver(final OnNetworkConnectionChangeListener observer) {
        mNetworkObservers.remove(observer);
    }

    /**
     * @return whether any observer is still subscribed
     */
    public static boolean hasNetworkObservers() {
        return !mNetworkObservers.isEmpty();
    }

    @Override public void onReceive(final Context context, final Intent intent) {
        LOGGER.info("Connectivity changed broadcast received.");

        // Every broadcast notifies all observers, even when the state did not change, so listeners
        // can receive repeated onNetworkConnected or onNetworkLost calls.
        final boolean hasConnection = NetworkUtil.hasNetworkConnection(context, intent);
        if (hasConnection) {
            LOGGER.info("Got Internet connection");
            for (OnNetworkConnectionChangeListener observer : mNetworkObservers) {
                observer.onNetworkConnected();
            }
        } else {
            LOGGER.info("Lost Internet connection");
            for (OnNetworkConnectionChangeListener observer : mNetworkObservers) {
                observer.onNetworkLost();
            }
        }
    }

    /**
     * An interface for network connection change events dispatching;
     * Each observer should be notified about connection changes
     */
    public interface OnNetworkConnectionChangeListener {

        /**
         * Should be called to notify about connection losing
         */
        void onNetworkLost();

        /**
         * Should be called to notify of connection reappearing
         */
        void onNetworkConnected();
    }
}
