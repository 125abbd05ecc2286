package com.zalvidor.nsc.android.common.ipc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service-based ipc writer.
 * 
 * When sendMessage is called for a permanent destination service, the message is sent
 * directly if the service is already bound. Otherwise bind to the service, wait up to
 * 1 second for the connection and send the message.
 * On connection, if the source service is non permanent, a callback is registered
 * with the other end, which uses it to return messages to the sender.
 * 
 */
public class IpcServiceWriter extends IpcBaseWriter {
	private static final int WAIT_TIMEOUT = 1000;
	private static final Logger LOGGER = LoggerFactory.getLogger(IpcServiceWriter.class);
	
	private IpcServiceName mSrcService = null;
	private Callback mCallback = null;
	
	IpcServiceWriter(IpcContext ipcContext, IpcServiceName srcService, IpcServiceName dstService) {
		super(ipcContext, dstService);
		mSrcService = srcService;
	}
	
	@Override
	public void quit() {
		synchronized (this) {
			notifyAll();
			unregisterCallback();
			super.quit();
		}
	}
	
	@Override
	protected void unbind() {
		super.unbind();
		mIpcContext.unbindService(mServiceConnection);
	}
	
	@Override
	public boolean sendMessage(IpcServiceName srcSrvId, IpcServiceName dstSrvId, byte[] msg) {
		synchronized (this) {
			boolean sendSuccess = false;
			if (dstSrvId.isPermanent()) {
				sendSuccess = sendMessageForPermanentService(srcSrvId, dstSrvId, msg);				
			} else {
				sendSuccess = super.sendMessage(srcSrvId, dstSrvId, msg);
			}
			return sendSuccess;
		}
	}
	
	private boolean sendMessageForPermanentService(IpcServiceName srcSrvId, IpcServiceName dstSrvId, byte[] msg) {
		boolean sendSuccess = false;
		if (mProtocol != null) {
			sendSuccess = super.sendMessage(srcSrvId, dstSrvId, msg);
		}
		if (!sendSuccess) {
			if (bindToService()) {
				sendSuccess = super.sendMessage(srcSrvId, dstSrvId, msg);
			}
		}
		return sendSuccess;
	}
	
	/**
	 * Register our own callback with the target service.
	 * @param targetService
	 */
	private void registerCallback(String targetService) {
		LOGGER.debug("Registering callback => to (line 1): " + targetService);
		LOGGER.debug("Registering callback => to (line 2): " + mSrcService);
		mCallback = new Callback(targetService);
		try {
			mProtocol.registerCallback(mSrcService, mCallback);
		} catch (RemoteException e) {
			LOGGER.error(String.format("Error registering callback to '%s'", targetService), e);
		}
	}
	
	private void unregisterCallback() {
		if (mCallback != null && mProtocol != null) {
			LOGGER.debug("Unregistering callback to: " + mCallback.getServiceName());
			try {
				mProtocol.unregisterCallback(mSrcService, mCallback);
			} catch (RemoteException e) {
				LOGGER.error(String.format("Error unregistering callback to '%s'", 
						mCallback.getServiceName()), e);
			}
		}
	}

	private boolean bindToService() {
		if (mIpcContext.bindService(mDstService, mServiceConnection)) {
			// Wait until the connection is established or the timeout expires
			try {
				LOGGER.debug("Start waiting for connection");
				wait(WAIT_TIMEOUT);
				LOGGER.debug("Stop waiting for connection (connected or expired)");
			} catch (InterruptedException e) {
				LOGGER.error("sendMessage_Motorola", e);
				Thread.currentThread().interrupt();
			}
		}
		return mProtocol != null;
	}
	
	 /**
	  * Listen to service connected and disconnected events.
	  */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		
		/**
		 * Called when the service connects.
		 * Default implementation - link to the new binder.
		 * Registers a callback with the other end.
		 * @param name
		 * @param service
		 */
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LOGGER.debug("Connected to service: " + name.flattenToShortString());
			
			synchronized (IpcServiceWriter.this) {
				bind(service);
				if (!mSrcService.isPermanent()) {
					registerCallback(name.flattenToShortString());
				}
				LOGGER.debug("Wake up thread waiting for connection");
				IpcServiceWriter.this.notifyAll();
			}
			mIpcContext.getListenersList().dispatchServiceConnected(mDstService);
		}

		/**
		 * Called when the service disconnects.
		 * Default implementation - unregister the callback and unlink from the binder.
		 * @param name
		 */
		@Override
		public void onServiceDisconnected(ComponentName name) {
			LOGGER.debug("Disconnected from service:" + name.flattenToShortString());
			
			synchronized (IpcServiceWriter.this) {
				unregisterCallback();
				IpcServiceWriter.this.unbind();
			}
			mIpcContext.getListenersList().dispatchServiceDisconnected(mDstService);
		}
	};
	
	/**
	 * Callback interface. 
	 * Other listener will use this callback to return a message to the sender
	 */
	private class Callback extends IpcProtocol.Stub {
		private String mServiceName;
		
		public Callback(String serviceName) {
			mServiceName = serviceName;
		}
		
		public String getServiceName() {
			return mServiceName;
		}

		@Override
		public void sendMessage(IpcServiceName srcSrvId, IpcServiceName dstSrvID, byte[] msg) throws RemoteException {
			LOGGER.debug("Callback.sendMessage called");
			mIpcContext.getListenersList().dispatchMessage(srcSrvId, dstSrvID, msg);
		}

		@Override
		public void registerCallback(IpcServiceName srvId, IpcProtocol callback) throws RemoteException {
			LOGGER.warn("Callback.registerCallback should never be called!");
		}

		@Override
		public void unregisterCallback(IpcServiceName srvId, IpcProtocol callback) throws RemoteException {
			LOGGER.warn("Callback.unregisterCallback should never be called!");
		}
	};

}
