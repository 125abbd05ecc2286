/*
 * Callbacks for dialing a server address or scheduling a later retry.
 */
package com.zalvidor.nsc.common.common.unsconn;

public interface UnsConnectionClient
{
	void connect( final String address );
	void startReconnectTimer();
}
