package com.zalvidor.nsc.android.common.ipc;

/**
 * Basic interface which must be implemented by any class that use message reception route
 */
public interface IpcListener {
	public void onServiceConnected(IpcServiceName srcSrvId);
	
	public void onServiceDisconnected(IpcServiceName srcSrvId);

	public void onMessage(IpcServiceName srcSrvId, IpcServiceName dstSrvID, byte[] msg);
	
	public void onServiceDied(IpcServiceName srcSrvId);
}
