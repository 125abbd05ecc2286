/*
 * Wraps a callback binder supplied by a peer as a writer that is bound and listed as soon as it is
 * built.
 */
package com.zalvidor.nsc.android.common.ipc;

/**
 * Callback-based ipc writer.
 */
public class IpcCallbackWriter extends IpcBaseWriter {

	IpcCallbackWriter(IpcContext ipcContext, IpcServiceName dstService, IpcProtocol protocol) {
		super(ipcContext, dstService);
		bind(protocol);
		registerInWritersList();
	}
}
