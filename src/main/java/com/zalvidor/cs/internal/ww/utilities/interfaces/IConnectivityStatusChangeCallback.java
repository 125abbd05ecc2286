/*
 * Receives the new connected state each time the connectivity provider sees that state change.
 */
package com.zalvidor.cs.internal.ww.utilities.interfaces;

public interface IConnectivityStatusChangeCallback {
	void connectivityChanged(boolean isConnected);
}
