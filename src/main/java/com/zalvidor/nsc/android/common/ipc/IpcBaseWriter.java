package com.zalvidor.nsc.android.common.ipc;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic Writer class.
 * Only one method is defined for sending messages : sendMessage
 * 
 */
public class IpcBaseWriter implements IBinder.DeathRecipient {
	private static final Logger LOGGER = LoggerFactory.getLogger(IpcBaseWriter.class);

	protected IpcContext mIpcContext;
	protected IpcServiceName mDstService;
	protected IpcProtocol mProtocol = null;

	IpcBaseWriter(IpcContext ipcContext, IpcServiceName dstService) {
		mIpcContext = ipcContext;
		mDstService = dstService;
	}

	@Override
	protected void finalize() throws Throwable {
		unregisterFromWritersList();
		super.finalize();
	}

	/**
	 * Bind to the service
	 * @param protocol
	 */
	void bind(IpcProtocol protocol) {
		if (protocol != null) {
			mProtocol = protocol;
			try {
				mProtocol.asBinder().linkToDeath(this, 0);
			} catch (RemoteException e) {
				LOGGER.error("Bind error: ", e);
			}
		}
	}

	void bind(IBinder binder) {
		IpcProtocol protocol = IpcProtocol.Stub.asInterface(binder);
		bind(protocol);
	}

	protected void quit() {
		unregisterFromWritersList();
		unbind();
	}

	protected void registerInWritersList() {
		mIpcContext.getWritersList().addWriter(mDstService, this);
	}

	protected void unregisterFromWritersList() {
		mIpcContext.getWritersList().remove(this);
	}

	/**
	 * Unbind the service
	 */
	protected void unbind() {
		if (mProtocol != null) {
			try {
				mProtocol.asBinder().unlinkToDeath(this, 0);
			} catch (NoSuchElementException e) {
				LOGGER.warn("Unbind error: ", e);
			}
			mProtocol = null;
		}
	}

	/**
	 * On binder death, remove from the list of writers
	 */
	@Override
	public void binderDied() {
		LOGGER.info("Binder died: " + mDstService.toString());
		unregisterFromWritersList();
		mIpcContext.getListenersList().dispatchServiceDied(mDstService);
	}

	/**
	 * Send message to destination
	 * @param srcSrvId: source service ID
	 * @param dstSrvId: destination service ID
	 * @param msg: message data
	 */
	public boolean sendMessage(IpcServiceName srcSrvId, IpcServiceName dstSrvId, byte[] msg) {
		boolean sendSuccess = false;
		if (mProtocol != null) {
			try {
				mProtocol.sendMessage(srcSrvId, dstSrvId, msg);
				sendSuccess = true;
			} catch (RemoteException ex) {
				LOGGER.error("IPC ERROR: sendMessage(from: " + srcSrvId + ", to: " + dstSrvId + ")");
			}
		}
		return sendSuccess;
	}

}
