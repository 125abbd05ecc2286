/*
 * Callback for a change in the attached network type.
 */
package com.zalvidor.nsc.common.common.nettype;

public interface AttachedNetworkTypeListener {
	public void attachedNetworkTypeChanged(AttachedNetworkType type);
}
