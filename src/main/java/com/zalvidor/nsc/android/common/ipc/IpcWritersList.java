package com.zalvidor.nsc.android.common.ipc;

/**
 * List of writers. Manages the binding depending on wether this is needed or not
 * 
 */
public interface IpcWritersList {
	/**
	 * Add a writer into the list of writers
	 * @param dstSrvId
	 * @param writer
	 */
	void addWriter(IpcServiceName dstSrvId, IpcBaseWriter writer);
	
	/**
	 * Remove a writer from the list of writers
	 * @param dstSrvId
	 */
	void removeWriter(IpcServiceName dstSrvId);
	
	/**
	 * Remove a writer from the list of writers
	 * @param writer
	 */
	void remove(IpcBaseWriter writer);
	
	/**
	 * Send message to destination
	 * @param srcSrvId
	 * @param dstSrvId
	 * @param msg
	 */
	boolean sendMessage(IpcServiceName srcSrvId, IpcServiceName dstSrvId, byte[] msg);
	
	/**
	 * Destroy all writers in the list
	 */
	void stop();
}
