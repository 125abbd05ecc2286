package com.zalvidor.nsc.android.common.ipc;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the IpcListenersList interface
 */
public class IpcListenersListImpl implements IpcListenersList{
	protected List<IpcListener> mListeners;

	public IpcListenersListImpl() {
		super();
		mListeners = new ArrayList<IpcListener>();
	}

	/**
	 * Add a new listener in the list of listeners
	 * @param listener to add
	 */
	@Override
	public synchronized void addListener(IpcListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Remove an existing listener from the list of listeners
	 * @param listener to remove
	 */
	@Override
	public synchronized void removeListener(IpcListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Call onMessage function on all listeners
	 * @param srcSrvId
	 * @param dstSrvID
	 * @param msg
	 */
	@Override
	public synchronized void dispatchMessage(IpcServiceName srcSrvId, IpcServiceName dstSrvID, byte[] msg) {
		for (IpcListener listener : mListeners) {
			listener.onMessage(srcSrvId, dstSrvID, msg);
		}
	}

	@Override
	public synchronized void dispatchServiceConnected(IpcServiceName srcSrvId) {
		for (IpcListener listener : mListeners) {
			listener.onServiceConnected(srcSrvId);
		}
	}

	@Override
	public synchronized void dispatchServiceDisconnected(IpcServiceName srcSrvId) {
		for (IpcListener listener : mListeners) {
			listener.onServiceDisconnected(srcSrvId);
		}
	}

	@Override
	public synchronized void dispatchServiceDied(IpcServiceName srcSrvId) {
		for (IpcListener listener : mListeners) {
			listener.onServiceDied(srcSrvId);
		}
	}

}
