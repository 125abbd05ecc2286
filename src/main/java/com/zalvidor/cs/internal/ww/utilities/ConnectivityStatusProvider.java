/*
 * Reports whether the active network is connected and tells registered callbacks when that answer
 * flips. The receiver is registered on the application context when the first callback arrives and
 * removed when the last one leaves. The connected state at that first registration seeds oldState.
 * Each broadcast re-queries the state and compares it with oldState, so callbacks run only on a
 * change.
 */
package com.zalvidor.cs.internal.ww.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zalvidor.cs.internal.ww.utilities.interfaces.IConnectivityStatusChangeCallback;
import com.zalvidor.cs.internal.ww.utilities.interfaces.IConnectivityStatusProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectivityStatusProvider extends BroadcastReceiver implements IConnectivityStatusProvider {
	private final static Logger LOGGER = LoggerFactory.getLogger(ConnectivityStatusProvider.class);
	private final WeakReference<Context> context;
	private final Set<IConnectivityStatusChangeCallback> registeredCallbacks = Collections.synchronizedSet(new HashSet<IConnectivityStatusChangeCallback>());
	private boolean oldState;

	public ConnectivityStatusProvider(Context context) {
		Context appContext = context.getApplicationContext();
		// Falls back to the given context when getApplicationContext returns null.
		this.context = new WeakReference<Context>(appContext != null ? appContext : context);
	}

	@Override
	public void register(IConnectivityStatusChangeCallback callback) {
		// Only the first callback registers the receiver. Snapshotting oldState here lets the
		// first broadcast be compared with the state at subscription time.
		if (registeredCallbacks.isEmpty()) {
			oldState = isConnected();
			IntentFilter filters = new IntentFilter();
			filters.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filters.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.get().getApplicationContext().registerReceiver(this, filters);
		}
		// The set drops duplicates, so a callback registered twice is notified once and is removed
		// by a single unregister.
		registeredCallbacks.add(callback);
	}

	@Override
	public void unregister(IConnectivityStatusChangeCallback callback) {
		// remove returns false for a callback that is not registered, so such a call never
		// unregisters the receiver.
		if (registeredCallbacks.remove(callback)) {
			if (registeredCallbacks.isEmpty()) {
				context.get().getApplicationContext().unregisterReceiver(this);
			}

		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean newState = isConnected();
		if (newState != oldState) {
			LOGGER.info("Network state update: isConnected = " + newState);
			// The copy is taken under the set's lock; the callbacks run without it, because a
			// callback waits for its FSM lock and a state holding that lock registers here.
			LOGGER.debug(String.format("Notifying %d callbacks", registeredCallbacks.size()));
			for (IConnectivityStatusChangeCallback callback : new ArrayList<>(registeredCallbacks)) {
				LOGGER.debug("Calling callback:" + callback);
				callback.connectivityChanged(newState);
			}
		}
		// Example: oldState is false and a Wi-Fi state broadcast arrives while there is still no
		// connected network, so newState is false and no callback is notified.
		oldState = newState;
	}

	@Override
	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.get().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A null active network counts as disconnected.
		return activeNetwork != null && activeNetwork.isConnected();
	}

}
