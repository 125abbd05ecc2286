package com.zalvidor.nsc.android.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalvidor.nsc.common.common.network.NetStateInfo;
import com.zalvidor.nsc.common.common.network.NetworkStateMonitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An independent component using passive polling to check network state changes.
 * <p>
 * Please refer to {@link NetworkStateChangeTriggerListener} and {@link NetworkStateChangeDataListener} for more details
 */
public class AndroidNetStateMonitor extends NetworkStateMonitor implements NetworkStateChangeTriggerListener,
		NetworkStateChangeDataListener {

	private ConnectivityManager connMgr;
	private static final Logger LOGGER = LoggerFactory.getLogger(AndroidNetStateMonitor.class);
	private NetworkStateTimerPolling poller;
	private NetworkStateReceiver receiver;
	private RoutingChangeDetector routing;
	private boolean isInitialized = false;

	public AndroidNetStateMonitor(ConnectivityManager connManager) {
		connMgr = connManager;
		poller = new NetworkStateTimerPolling(this);
		receiver = new NetworkStateReceiver();
		routing = new RoutingTableEntriesCountChangeDetector();

		// Starts as non-routable with no addresses. The first check result is compared against
		// this placeholder.
		networkStatus = new NetStateInfo(null, null, NetStateInfo.ROUTING_STATUS.NON_ROUTABLE);
		networkStatus.setLocalIPAddresses(NetworkUtils.getDeviceIPAddress(true));

	}
	/**
	 * Initialise timer and routing table monitoring
	 */
	@Override
	public void init() {
		poller.init();
		routing.init();
		isInitialized = true;
	}
	/**
	 * De-initialise timer polling
	 */
	@Override
	public void deinit() {
		// Cleared before the poller stops, so triggers that arrive meanwhile no longer start
		// checks.
		isInitialized = false;
		poller.deinit();
	}
	/**
	 * Provides BroadCastReceiver to listen for connectivity changes
	 * <p>
	 * (i.e. link state and L2 changes such as WIFI, mobile networks)
	 */
	public BroadcastReceiver getReceiver() {
		return receiver;
	}

	/**
	 * BroadCastReceiver implementation triggering a network state check on every received intent
	 */
	private class NetworkStateReceiver extends BroadcastReceiver {

		/**
		 * Receive broadcast when link state is changed and trigger network state check
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			triggerCheck();
		}
	}

	/**
	 * Trigger asynchronous network state check if service is running (initialised)
	 * <p>
	 * This method is a generic network state change API, independent from trigger type (IP, BroadCastReceiver)
	 * triggerCheck method implementation is restricted to trigger network state check only and must not be used for other purposes.
	 */
	@Override
	public void triggerCheck() {
		if (isInitialized == true) {
			// Each trigger starts a new background task. The executor's shared static lock makes
			// these tasks run one at a time.
			new ConnectionValidationExecutor(this, connMgr, primaryHost, secondaryHost).execute();
		}
	}

	@Override
	public void networkChange(NetStateInfo netState) {

		// Both are computed before the test, so the routing detector is queried on every result,
		// even when the network info has already changed.
		boolean routingTableChanged = routing.checkForChanges();
		boolean networkInfoChanged = isChangeImportant(netState, networkStatus);

		if (networkInfoChanged || routingTableChanged) {

			LOGGER.debug("Routing table change: " + routingTableChanged + "; Network info change: " + networkInfoChanged);

			if (routingTableChanged) {
				LOGGER.debug(routing.getChangeDescription());
			}

			if (networkInfoChanged) {
				LOGGER.debug(getChangeDescription(networkStatus, netState));
			}

			// netState becomes the stored status first. The IP list set on the next line is
			// therefore also visible through networkStatus.
			networkStatus = netState;
			netState.setLocalIPAddresses(NetworkUtils.getDeviceIPAddress(true));

			sendNetworkStateChangeIPC(netState);
		}
	}

	public String getChangeDescription(final NetStateInfo oldNetStateInfo, final NetStateInfo newNetStateInfo) {

		return String.format(	"%n=============== OLD NETWORK INFO =============%n"
				+ "%s"
				+ "%n=============== NEW NETWORK INFO =============%n"
				+ "%s%n===============================================%n", oldNetStateInfo, newNetStateInfo);
	}

	@Override
	public NetStateInfo getNetworkInformation() {

		return NetworkUtils.retrieveConnectionInfo(connMgr, primaryHost, secondaryHost);
	}

}
