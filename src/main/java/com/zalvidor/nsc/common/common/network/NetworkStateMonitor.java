package com.zalvidor.nsc.common.common.network;

import com.zalvidor.nsc.common.common.ipc.Ipc;
import com.zalvidor.nsc.common.common.ipc.exception.MessageNotSentException;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVTag;
import com.zalvidor.nsc.common.common.ipc.types.OpCode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common class to listen for network state changes defined by listener For
 * change LOCAL_IP_ADDRESS or ROUTABLE status (routable to given destination ip
 * address) this class sends asynchronous IPC message to all NSC modules, that
 * wanted to listen for network state change.
 * 
 * This is skeleton only class, that should be extended for desired use.
 */
public abstract class NetworkStateMonitor {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(NetworkStateMonitor.class);

	protected String primaryHost;
	protected String secondaryHost;
	protected NetStateInfo networkStatus;

	/**
	 * Initialize the monitor and set the webserver address whose network
	 * connectivity is required for the progaram. Setting address is optional,
	 * but it is required to run standalone tests.
	 * 
	 * Gets set webserver name as primary host and as secondary host it set
	 * empty address.
	 * 
	 * @param address
	 *            whose routable dependency is checked
	 */
	public void setDestAddress(String address) {
		primaryHost = address;
		// The single-address form clears any earlier secondary host to an empty string rather than
		// null.
		secondaryHost = "";
		// Hosts are assigned before this call so the subclass takes its snapshot against the new
		// addresses.
		networkStatus = getNetworkInformation();
		LOGGER.info("Initialized NetworkStateMonitor with address: " + address
				+ " and information: " + networkStatus);
	}

	/**
	 * Initialize the monitor and set the webserver address whose network
	 * connectivity is required for the progaram. Setting address is optional,
	 * but it is required to run standalone tests.
	 * 
	 * @param primaryAddress
	 *            whose routable dependancy is checked first
	 * @param secondaryAddress
	 *            whose routable dependancy is checked if primaryAddress is not
	 *            available
	 */
	public void setDestAddresses(String primaryAddress, String secondaryAddress) {
		primaryHost = primaryAddress;
		secondaryHost = secondaryAddress;
		networkStatus = getNetworkInformation();
		LOGGER.info("Initialized NetworkStateMonitor with addresses: "
				+ primaryAddress + " , " + secondaryAddress
				+ " and information: " + networkStatus);
	}

	/**
	 * Perform and init tasks.
	 */
	public abstract void init();

	/**
	 * Perform deinit tasks.
	 */
	public abstract void deinit();

	/**
	 * Get actual network status. At least two criteria: if there is routable
	 * ipAddrese to ... and then it represents actual network state.
	 * 
	 * @return actual network status
	 */
	public abstract NetStateInfo getNetworkInformation();

	/**
	 * Compare network status and decide if bigger attention is needed as the
	 * connection state described by newStateInfo bring some ban news.
	 * 
	 * @param newStateInfo
	 *            actual network status state
	 * @param oldStateInfo
	 *            old network status used to describe actual state
	 * @return true if a dependant program should update network status
	 */
	public boolean isChangeImportant(NetStateInfo newStateInfo,
			NetStateInfo oldStateInfo) {
		// Both states must be non-null. The change is unimportant only when the local address is
		// unchanged (both null, or equal) and routability is the same. Target addresses and the
		// other local addresses are not compared. For example, the same address going from
		// routable to non-routable is important, while null to null with equal routability is not.
		boolean result = true;
		/**
		 * Critical changes is situation where new or lost ip address or change
		 * in routable status occured. Also situatuin where no address was or
		 * still is set.
		 */
		if ((((newStateInfo.getLocalAddress() == null))
				&& (((oldStateInfo.getLocalAddress() == null)))
				|| ((newStateInfo.getLocalAddress() != null)
						&& newStateInfo.getLocalAddress().equals(
								oldStateInfo.getLocalAddress()))) &&
				newStateInfo.isRoutable() == oldStateInfo.isRoutable()) {
			LOGGER.debug("NetworkStateMonitor changes not important.");
			result = false;
		} else {
			LOGGER.debug("NetworkStateMonitor changes important, listener is to be notified.");
		}

		return result;
	}

	/**
	 * Sends notification message to all listeners registered as listener on
	 * getMessageListener and the message list contains network status
	 * information.
	 * 
	 * @param info
	 *            the network information to sent in message
	 */

	protected void sendNetworkStateChangeIPC(NetStateInfo info) {
		TLVMessage msg = new TLVMessage(null,
				OpCode.NETWORK_STATE_CHANGE_OP, null);
		// The local IP list must be non-null. The current address is sent first, and copies of it
		// in the list are skipped so it appears once. Receivers take the first entry as the
		// current one.
		final List<String> ipAddresses = info.getLocalIpAddresses();
		final String currLocalIp;
		if (info.getLocalAddress() != null) {
			currLocalIp = info.getLocalAddress();
		} else {
			currLocalIp = "";
		}
		msg.addValue(TLVTag.TLV_TAG_LOCAL_IP, currLocalIp);
		for (String ip : ipAddresses) {
			if (!currLocalIp.equals(ip)) {
				msg.addValue(TLVTag.TLV_TAG_LOCAL_IP, ip != null ? ip : "");
			}
		}
		// Null addresses travel as empty strings, so a receiver sees "" rather than null for them.
		msg.addValue(TLVTag.TLV_TAG_TARGET_IP,
				info.getTargetAddress() != null ? info.getTargetAddress() : "");
		msg.addValue(TLVTag.TLV_TAG_SECONDARY_TARGET_IP,
				info.getRedundantTargetAddress() != null ? info
						.getRedundantTargetAddress() : "");
		// Routable is encoded as byte 1 or 0, matching the check for 1 in NetworkChangeHandler.
		msg.addValue(TLVTag.TLV_TAG_IS_ROUTABLE, (byte) (info.isRoutable() ? 1 : 0));
		try {
			// A failed send is only logged; the caller is not told and nothing retries.
			Ipc.sendAsyncMessage(msg);
		} catch (MessageNotSentException e) {
			LOGGER.error("Error sending IPC", e);
		}
	}
}
