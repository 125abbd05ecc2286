package com.zalvidor.nsc.common.common.status;

import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;

/**
 * This interface should be implemented by modules that wish to receive status requests
 * requesting this module's information. It is up to the module
 * implementing this interface to construct an appropriate message and return this message
 * when {@link #getClientStatusMessage()} is called.
 */
public interface ClientStatusRequestListener {
	/**
	 * Returns a message that has been constructed by the module of the actual status
	 * of their client.
	 * 
	 * @return a message that has been constructed to represent the status of the current client. If the
	 * module doesn't know at the point in time of the request what the status of their client is (e.g. the
	 * client is rebooting) then return null
	 */
	TLVMessage getClientStatusMessage();
}
