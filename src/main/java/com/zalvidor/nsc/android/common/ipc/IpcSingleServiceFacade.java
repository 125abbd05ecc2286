package com.zalvidor.nsc.android.common.ipc;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalvidor.nsc.common.common.ipc.IpcGateway;
import com.zalvidor.nsc.common.common.ipc.IpcMessageListener;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for handling all incoming and outgoing traffic
 * in order to allow other components to communicate with it via a registered binder.
 * 
 */
public class IpcSingleServiceFacade implements IpcGateway, IBinder.DeathRecipient {
	private static final Logger LOGGER = LoggerFactory.getLogger(IpcSingleServiceFacade.class);
	private static final String EXCEPTION_NOT_INITIALIZED = "Object not initialized"; 
	
	IpcContext mIpcContext = null;
	
	private final IpcProtocol.Stub mBinder = new IpcProtocol.Stub() {

		@Override
		public void sendMessage(IpcServiceName srcSrvId, IpcServiceName dstSrvID, byte[] msg) throws RemoteException {
			if (mIpcContext != null) {
			    mIpcContext.getListenersList().dispatchMessage(srcSrvId, dstSrvID, msg);
			} else  {
		        LOGGER.error( String.format( "Received sendMessage( %s, %s ) on uninitialized object", srcSrvId.toString(), dstSrvID.toString() ) );
			}
		}

		@Override
		public void registerCallback(IpcServiceName srvId, IpcProtocol callback) throws RemoteException {
			if (mIpcContext != null) {
			    LOGGER.debug(String.format("Received %s( %s, ... )", "registerCallback", srvId.toString()));
			    mIpcContext.getWritersList().addWriter(srvId, new IpcCallbackWriter(mIpcContext, srvId, callback));
			} else  {
		        LOGGER.error(String.format("Received %s( %s, ... ) on uninitialized object", "registerCallback", srvId.toString()));
			}
		}

		@Override
		public void unregisterCallback(IpcServiceName srvId, IpcProtocol callback) throws RemoteException {
			if (mIpcContext != null) {
			    LOGGER.debug(String.format("Received %s( %s, ... )", "unregisterCallback", srvId.toString()));
			    mIpcContext.getWritersList().removeWriter(srvId);
			} else  {
		        LOGGER.error(String.format("Received %s( %s, ... ) on uninitialized object", "unregisterCallback", srvId.toString()));
			}
		}
	};
	
	public IpcSingleServiceFacade() {
		init();
	}
	
	public IpcSingleServiceFacade(Context context) {
		setContext(context);
		init();
	}

	public IpcSingleServiceFacade(IpcContext ipcContext) {
		mIpcContext = ipcContext;
		init();
	}
	
	public void stop() {
		mIpcContext.stop();
	}
	
	public void setContext(Context context) {
		mIpcContext = new IpcSimpleContext(context);
	}
	
	/**
	 * @return Return the binder for other components to reach this protocol class
	 */
	public IBinder getProtocolBinder() {
		return mBinder;
	}

	/**
	 * Sends a serialized message to another client facade.
	 * @param src ServiceID of the source facade.
	 * @param dst ServiceID of the destination facade.
	 * @param msg the serialized message to be sent.
	 */
	public boolean sendMessage(IpcServiceName src, IpcServiceName dst, byte[] msg) {
		checkInitialization();
		return mIpcContext.getWritersList().sendMessage(src, dst, msg);
	}

	/**
	 * Call this method in order to be registered as a message listener with the facade.
	 * @param listener listener to be registered as a message receiver. 
	 */
	@Override
	public void addMessageListener(IpcMessageListener listener) {
		checkInitialization();
		mIpcContext.getListenersList().addListener(new IpcDeserializationListener(listener));
	}
	
	private void init() {
		//Link to Binder death
		mBinder.linkToDeath(this, 0);
	}
	
	/**
	 * Add a deserialized IPC listener.
	 * This allows to bypass serialization and deserialization, especially useful for
	 * intra-application IPC.
	 * @param listener IPC listener to be added to the facade.
	 */
	public void addListener(IpcListener listener) {
		checkInitialization();
		mIpcContext.getListenersList().addListener(listener);
	}
	
	private void checkInitialization() {
		if (mIpcContext == null) {
			throw new RuntimeException(EXCEPTION_NOT_INITIALIZED);
		}
	}
	
	 /**
     * Send a TLVMessage to another client facade.
	 * @param msg TLVMessage to be send.
	 * @return true if sending was successful.
	 */
    @Override
    public boolean sendMessage(TLVMessage msg) {
        boolean result;
        try {
        	boolean isPermanent = msg.getSrcServiceID().isPermanent();
            IpcServiceName src = new IpcServiceName(msg.getSrcServiceID().getName(), isPermanent);
            IpcServiceName dst = new IpcServiceName(msg.getDstServiceID().getName());
            result = sendMessage(src, dst, msg.getBytes());
        } catch (Exception e) {
			LOGGER.error("Exception while sending message", e);
			LOGGER.error("Message that caused error is:\n " + msg.toString());
			result = false;
        }
        return result;
    }
    
	@Override
	public void binderDied() {
		LOGGER.debug("A binder died!");
	}
}
