/*
 * Single-method callback taking an event code, severity, critical flag and message text.
 */
package com.zalvidor.nsc.common.common.nettype;

public interface AttachedNetworkEventProccessor {
	void addEventToQueue(boolean criticalFlag, int severity, int event, String dataMsg);
}
