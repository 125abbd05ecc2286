/*
 * Android-backed context that owns one writer list and one listener list, both created at
 * construction. It binds peers through the app Context by an intent action within its own package.
 * It detects the main thread through the main looper. The writer list receives this context so it
 * can bind services and check threads, and stop delegates to it to quit every writer.
 */
package com.zalvidor.nsc.android.common.ipc;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.zalvidor.nsc.common.common.ipc.types.ServiceID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic IpcContext
 *
 */
public class IpcSimpleContext implements IpcContext {
	private static final Logger LOGGER = LoggerFactory.getLogger(IpcSimpleContext.class);
	protected IpcWritersList mWritersList;
	protected IpcListenersList mListenersList;
	protected Context mContext;
	
	public IpcSimpleContext(Context context) {
		super();
		LOGGER.debug("IPC context created");
		mContext = context;
		mWritersList = new IpcWritersListImpl(this);
		mListenersList = new IpcListenersListImpl();
	}
	
	@Override
	public IpcWritersList getWritersList() {
		return mWritersList;
	}
	
	@Override
	public IpcListenersList getListenersList() {
		return mListenersList;
	}
	
	@Override
	public boolean bindService(IpcServiceName dstService, ServiceConnection conn) {
		// The peer is declared in this package under an action named after its service.
		return mContext.bindService(new Intent(dstService.toString()).setPackage(mContext.getPackageName()), conn,
				getBindingFlags(dstService));
	}
	
	@Override
	public void unbindService(ServiceConnection conn) {
		mContext.unbindService(conn);
	}

	@Override
	public boolean isMainThread() {
	    // Compares threads by identity; the writer list uses this to reject sends made from the
	    // main thread.
	    return Thread.currentThread() == mContext.getMainLooper().getThread();
	}
	
	@Override
	public int getBindingFlags(IpcServiceName srvId) {
		// Only the watchdog service is created on demand when binding
		int bindingFlag = 0;
		// Only the watchdog id gets BIND_AUTO_CREATE; every other id gets 0, so binding never
		// starts that service itself.
		if (ServiceID.WATCHDOG_SERVICE_ID.getName().equals(srvId.toString())) {
			LOGGER.trace("Attempt to bind to Watchdog service");
			bindingFlag = Context.BIND_AUTO_CREATE;
		}
		return bindingFlag;
	}

	@Override
	public void stop() {
		this.mWritersList.stop();
	}
}
