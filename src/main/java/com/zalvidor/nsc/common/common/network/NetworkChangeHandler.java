/*
 * Turns a network-state TLV message into a NetStateInfo and passes it to the listener given at
 * construction. For each tag, the first value in that tag's list fills the matching field. A tag
 * with an empty list leaves the default: a null address or non-routable status.
 */
package com.zalvidor.nsc.common.common.network;

import com.zalvidor.nsc.common.common.ipc.IpcMessageHandler;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVTagByte;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVTagString;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class should be instantiated when the module wants to be notified when network state changes
 * occur.
 */
public class NetworkChangeHandler implements IpcMessageHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(NetworkChangeHandler.class);
	private NetworkChangeListener listener;

	/**
	 * Sets the listener to be notified when changes occur to the network state
	 * 
	 * @param listener the listener to notify
	 */
	public NetworkChangeHandler(NetworkChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(TLVMessage tlvMsg) {
		LOGGER.debug("NetworkChangeHandler" + tlvMsg.toString());
		// These defaults hold for any tag the message lacks: null local and target addresses, and
		// NON_ROUTABLE.
		NetStateInfo info = new NetStateInfo(null, null,
				NetStateInfo.ROUTING_STATUS.NON_ROUTABLE);
		List<String> localAddress = tlvMsg.getValue(TLVTagString.TLV_TAG_LOCAL_IP);
		List<String> targetAddress = tlvMsg.getValue(TLVTagString.TLV_TAG_TARGET_IP);
		List<String> secondaryTargetAddress = tlvMsg
				.getValue(TLVTagString.TLV_TAG_SECONDARY_TARGET_IP);
		List<Byte> routableFlag = tlvMsg.getValue(TLVTagByte.TLV_TAG_IS_ROUTABLE);
		info.setLocalIPAddresses(localAddress);
		// All local addresses are stored as a list, and the first one also becomes the single
		// local address.
		if (!localAddress.isEmpty()) {
			info.setLocalAddress(localAddress.get(0));
		}
		if (!targetAddress.isEmpty()) {
			info.setTargetAddress(targetAddress.get(0));
		}
		if (!secondaryTargetAddress.isEmpty()) {
			info.setRedundantTargetAddress(secondaryTargetAddress.get(0));
		}
		if (!routableFlag.isEmpty()) {
			// Only a byte equal to 1 means routable; for example, 0 or 2 both give NON_ROUTABLE.
			if (routableFlag.get(0) == 1) {
				info.setRoutableStatus(NetStateInfo.ROUTING_STATUS.ROUTABLE);
			} else {
				info.setRoutableStatus(NetStateInfo.ROUTING_STATUS.NON_ROUTABLE);
			}
		}
		// With a null listener, the parsed info is simply dropped.
		if (listener != null) {
			listener.handleNetChangeNotification(info);
		}
	}

}
