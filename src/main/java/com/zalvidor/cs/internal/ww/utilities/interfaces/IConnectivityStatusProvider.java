package com.zalvidor.cs.internal.ww.utilities.interfaces;

/**
 * Every register needs a matching unregister. In ConnectivityStatusProvider the system receiver
 * stays registered while any callback remains.
 */
public interface IConnectivityStatusProvider {

	/**
	 * The method to register a connectivity status change callback.
	 * Once the registered callback is no longer needed, {@link #unregister(IConnectivityStatusChangeCallback)} has to be called
	 * @param callback the callback
	 */
	void register(IConnectivityStatusChangeCallback callback);

	/**
	 * The method to unregister a connectivity status change callback.
	 * @see #register(IConnectivityStatusChangeCallback)
	 * @param callback the callback
	 */
	void unregister(IConnectivityStatusChangeCallback callback);

	/**
	 * Checks whether the device is connected to the network providing Internet access
	 *
	 * @return connectivity status
	 */
	boolean isConnected();
}
