/*
 * Adapts raw listener callbacks to a message listener. Each received byte array is parsed into a
 * TLV message and passed on. Connection, disconnection and death events are ignored.
 */
package com.zalvidor.nsc.android.common.ipc;

import com.zalvidor.nsc.common.common.ipc.IpcMessageListener;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal class use to translate messages between IpcMessageListener and IpcListener
 */
class IpcDeserializationListener implements IpcListener {
	private static final Logger LOGGER = LoggerFactory.getLogger(IpcSingleServiceFacade.class);

	private IpcMessageListener msgListener;

	public IpcDeserializationListener(IpcMessageListener msgListener) {
		this.msgListener = msgListener;
	}

	@Override
	public void onServiceConnected(IpcServiceName srvId) {
	}

	@Override
	public void onServiceDisconnected(IpcServiceName srvId) {
	}

	@Override
	public void onMessage(IpcServiceName srcSrvId, IpcServiceName dstSrvID, byte[] msg) {
		try {
			TLVMessage tlvMsg = TLVMessage.getObject(msg);
			msgListener.onMessage(tlvMsg);
		} catch (Exception e) {
			// Parse or handler failures are logged and swallowed here, so they do not escape into
			// the listener list's dispatch loop and skip the remaining listeners.
			LOGGER.debug("Exception while handling onMessage", e);
		}
	}

	@Override
	public void onServiceDied(IpcServiceName srvId) {
	}
}
