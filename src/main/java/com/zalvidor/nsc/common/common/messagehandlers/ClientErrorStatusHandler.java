/*
 * Answers a client status request with a fixed error status: whatever the request holds, the reply
 * carries SERVICE_ERROR and the invalid-configuration description. The reply is built first, then
 * sent back through Ipc paired with the incoming message so it reaches the requester.
 */
package com.zalvidor.nsc.common.common.messagehandlers;

import com.zalvidor.nsc.common.common.ClientStatus;
import com.zalvidor.nsc.common.common.ipc.Ipc;
import com.zalvidor.nsc.common.common.ipc.IpcMessageHandler;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVTag;
import com.zalvidor.nsc.common.common.ipc.types.OpCode;
import com.zalvidor.nsc.common.common.ipc.types.Priority;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;
import com.zalvidor.nsc.common.common.utils.NSCStrings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientErrorStatusHandler implements IpcMessageHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ClientErrorStatusHandler.class);

	public ClientErrorStatusHandler()
	{

	}

	@Override
	public void handleMessage(TLVMessage tlvMsg)
	{
		LOGGER.debug("Received Client Status Request message");
		TLVMessage respTlvMsg = new TLVMessage(ServiceID.LOCATION_CLIENT_SERVICE_ID, 
				OpCode.GET_CLIENT_STATUS_OPC, Priority.LOW_PRIORITY);
		// The status goes out as the enum's byte value, not its name.
		respTlvMsg.addValue(TLVTag.TLV_TAG_CLIENT_STATUS,
				ClientStatus.STATE.SERVICE_ERROR.getByteValue());
		respTlvMsg.addValue(TLVTag.TLV_TAG_CLIENT_STATUS_DESCRIPTION, 
				NSCStrings.service_error_cfg_not_valid.toString());
		try
		{
			/* 
			 * Return current status info.
			 */
			Ipc.sendResponseMessage(tlvMsg, respTlvMsg);
			LOGGER.info("Sent Client Error Status Response message: " + respTlvMsg);
		}
		catch (Exception e)
		{
			// A send failure is logged and swallowed, so the IPC caller never sees it.
			LOGGER.error("Failed to retrieve values from the configuration database", e);
		}
		
	}
}
