/*
 * Gives writers and facades their shared writer and listener lists, a main-thread check, service
 * binding with per-service flags, and a stop hook.
 */
package com.zalvidor.nsc.android.common.ipc;

import android.content.ServiceConnection;

/**
 * Interface class to manage Ipc Context
 */
public interface IpcContext {
	IpcListenersList getListenersList();

	IpcWritersList getWritersList();

	boolean isMainThread();

	boolean bindService(IpcServiceName dstService, ServiceConnection conn);

	void unbindService(ServiceConnection conn);

	int getBindingFlags(IpcServiceName srvId);

	void stop();
}
