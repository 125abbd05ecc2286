/*
 * Fan-out point for incoming events: listeners are added or removed, and each dispatch call
 * forwards one message or service state change to them.
 */
package com.zalvidor.nsc.android.common.ipc;

/**
 * List of message listeners
 *
 */
public interface IpcListenersList {
	void addListener(IpcListener listener);
	
	void removeListener(IpcListener listener);
	
	void dispatchMessage(IpcServiceName srcSrvId, IpcServiceName dstSrvID, byte[] msg);
	
	void dispatchServiceConnected(IpcServiceName srcSrvId);
	
	void dispatchServiceDisconnected(IpcServiceName srcSrvId);

	void dispatchServiceDied(IpcServiceName srcSrvId);
}
