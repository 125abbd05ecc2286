package com.zalvidor.nsc.android.common.ipc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the IpcWritersList interface
 */
public class IpcWritersListImpl implements IpcWritersList {
	private static final Logger LOGGER = LoggerFactory.getLogger(IpcWritersListImpl.class);
	protected Map<IpcServiceName, IpcBaseWriter> mWriters;
	protected IpcContext mIpcContext;
	protected static final String EXCEPTION_WRONG_THREAD = "You cannot send messages from the main application thread";

	public IpcWritersListImpl(IpcContext ipcContext) {
		super();
		mWriters = new HashMap<IpcServiceName, IpcBaseWriter>();
		mIpcContext = ipcContext;
	}

	@Override
	protected void finalize() throws Throwable {
		this.stop();
		super.finalize();
	}

	@Override
	public boolean sendMessage(IpcServiceName srcSrvId, IpcServiceName dstSrvId, byte[] msg) {
		boolean sendSuccess = false;
		checkThread();
		IpcBaseWriter writer = get(srcSrvId, dstSrvId);
		if (writer != null) {
			sendSuccess = writer.sendMessage(srcSrvId, dstSrvId, msg);
		} else {
			LOGGER.warn(String.format("Writer '%s' not found in (%X)", dstSrvId.toString(),
					Integer.valueOf(this.hashCode())));
		}
		return sendSuccess;
	}

	/**
	 * Add a new writer to the list
	 * @param dstSrvId
	 * @param writer
	 */
	@Override
	public void addWriter(IpcServiceName dstSrvId, IpcBaseWriter writer) {
		synchronized (mWriters) {
			mWriters.put(dstSrvId, writer);
		}
		LOGGER.warn(String.format("Writer '%s' added (%x)", dstSrvId.toString(), Integer.valueOf(this.hashCode())));
	}

	/**
	 * Remove writer from the list of writers
	 * @param dstSrvId
	 */
	@Override
	public void removeWriter(IpcServiceName dstSrvId) {
		synchronized (mWriters) {
			mWriters.remove(dstSrvId);
		}
	}
	
	/**
	 * Remove writer from the list of writers
	 * @param writer
	 */
	@Override
	public void remove(IpcBaseWriter writer) {
		synchronized (mWriters) {
			IpcServiceName removeKey = null;
			for (Map.Entry<IpcServiceName, IpcBaseWriter> entry : mWriters.entrySet()) {
				if (writer == entry.getValue()) {
					removeKey = entry.getKey();
					break;
				}
			}
			if (removeKey != null) {
				mWriters.remove(removeKey);
			}
		}
	}

	/**
	 * Clean all writers in the list
	 */
	@Override
	public void stop() {
		synchronized (mWriters) {
			Set<IpcServiceName> entriesKeys = new HashSet<IpcServiceName>(mWriters.keySet());
			for (IpcServiceName key : entriesKeys) {
				IpcBaseWriter writer = mWriters.get(key);
				writer.quit();
			}
		}
	}

	/**
	 * Get the writer associated with a given service, creating a service writer
	 * for a permanent destination if none exists yet
	 * @param srcSrvId
	 * @param dstSrvId
	 * @return the writer, or null if none is available
	 */
	protected IpcBaseWriter get(IpcServiceName srcSrvId, IpcServiceName dstSrvId) {
		synchronized (mWriters) {
			IpcBaseWriter writer = mWriters.get(dstSrvId);
			if (writer == null && dstSrvId.isPermanent()) {
				writer = new IpcServiceWriter(mIpcContext, srcSrvId, dstSrvId);
				mWriters.put(dstSrvId, writer);
			}
			return writer;
		}
	}
	
	protected void checkThread() {
		if (mIpcContext.isMainThread()) {
			throw new RuntimeException(EXCEPTION_WRONG_THREAD);
		}
	}
	
}
