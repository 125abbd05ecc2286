/*
 * Lets listeners register for network type changes, with start and stop controls.
 */
package com.zalvidor.nsc.common.common.nettype;

public interface AttachedNetworkTypeMonitor {
	public void registerConnectionTypeListener(AttachedNetworkTypeListener listener);
	public void start();
	public void stop();
}
