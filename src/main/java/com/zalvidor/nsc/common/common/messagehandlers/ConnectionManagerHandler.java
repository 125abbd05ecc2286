/*
 * Turns a connection update message into a ConnectionStatus and hands it to the listener given at
 * construction. Only the first value of the network IP, APN and RAT tags is used; a tag with no
 * values leaves that field unset.
 */
package com.zalvidor.nsc.common.common.messagehandlers;

import com.zalvidor.nsc.common.common.connmgr.ConnectionManagerListener;
import com.zalvidor.nsc.common.common.connmgr.ConnectionStatus;
import com.zalvidor.nsc.common.common.ipc.IpcMessageHandler;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVTagInt;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVTagString;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionManagerHandler implements IpcMessageHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(ConnectionManagerHandler.class);
	private ConnectionManagerListener listener;
	
	/**
	 * The listener is not checked here; a null one fails only when the first message is handled.
	 */
	public ConnectionManagerHandler(ConnectionManagerListener listener) {
		this.listener = listener;
	}
	
	public void handleMessage(TLVMessage tlvMsg) {
		List<String> coaIpAddress = tlvMsg.getValue(TLVTagString.TLV_TAG_NETWORK_IP);
		List<String> apnName = tlvMsg.getValue(TLVTagString.TLV_TAG_APN_ID);
		List<Integer> ratBit = tlvMsg.getValue(TLVTagInt.TLV_TAG_RAT_BIT);
		
		ConnectionStatus newStatus = new ConnectionStatus();
		if (!apnName.isEmpty())
		{
			newStatus.setApnName(apnName.get(0));
		}
		if (!coaIpAddress.isEmpty())
		{
			newStatus.setCoaIpAddress(coaIpAddress.get(0));
		}
		if (!ratBit.isEmpty())
		{
			// Narrowing to short wraps large values, for example 65536 becomes 0 and 40000 becomes
			// -25536.
			newStatus.setRatBit(ratBit.get(0).shortValue());
		}
		
		LOGGER.debug("Message handled for new connection status " + newStatus);
		// The listener is notified for every message, even one carrying none of the three tags.
		listener.statusChanged(newStatus);
	}
}
