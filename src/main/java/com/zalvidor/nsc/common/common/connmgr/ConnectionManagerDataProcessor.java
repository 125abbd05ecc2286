/*
 * Turns connection-manager TLV items, grouped by adapter index, into one ConnectionStatus, or
 * null. Index 0 gives the general RAT bits. When ConnectionStatus.isLte accepts them, the APN and
 * IP come from the chosen adapter's items; otherwise both are empty strings. Tag lookups return
 * the first matching item, with -1 or null meaning absent.
 */
package com.zalvidor.nsc.common.common.connmgr;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionManagerDataProcessor {

	private static final int TLV_TAG_APN_NAME = 0x01;
	private static final int TLV_TAG_IP_ADDRESS = 0x02;
	private static final int TLV_TAG_LOCAL_RAT_TYPE = 0x07;
	private static final int TLV_TAG_NET_STATUS = 0x06;
	private static final int DATA_CONNECTION_SELECTED = 0x4;
	private static final int DATA_CONNECTION_SELECTED_ROAMING = 0x8;

	private final static Logger LOGGER = LoggerFactory.getLogger(ConnectionManagerDataProcessor.class);

	private ConnectionManagerDataProcessor() {
		// should not be instantiated
	}

	public static ConnectionStatus processConnectionItems(Map<Integer, List<ConnectionItem>> params) {
		String apn = null;
		String coaIp = null;
		ConnectionStatus connectionStatus = null;

		printData(params);
		// index 0 holds the general (device) connection data
		int ratbit = getGeneralConn(params.remove(Integer.valueOf(0)));
		LOGGER.debug("General RAT: " + ratbit);

		if (ratbit != -1) {

			if (ConnectionStatus.isLte(ratbit)) {

				// This branch is also taken when no adapter entries remain: the loop then runs
				// zero times and the result is null.
				if (params.size() != 1) {
					// Multiple Adapter Selection criteria
					for (Map.Entry<Integer, List<ConnectionItem>> entry : params.entrySet()) {
						List<ConnectionItem> connItems = entry.getValue();
						if (matchesProperLte(connItems, ratbit)) {
							apn = getApn(connItems);
							coaIp = getCoaIp(connItems);
							int index = entry.getKey();
							if (apn == null || coaIp == null) {
								LOGGER.error(String.format(
										"PSCM: Could not find APN or IP in index that represents LTE adapter [index= %d ].",
										index));
							}
							// The first matching adapter ends the search even if its APN or IP is
							// missing, and then null is returned.
							break;
						}
					}
				} else {
					// Single Adapter Selection criteria
					int index = params.keySet().iterator().next();
					List<ConnectionItem> connItems = params.get(index);
					apn = getApn(connItems);
					coaIp = getCoaIp(connItems);
				}
			} else {
				// Non-LTE RAT bits need no adapter data; the empty strings keep the status
				// non-null.
				apn = "";
				coaIp = "";
			}

			if (apn != null && coaIp != null) {
				connectionStatus = new ConnectionStatus((short) ratbit, apn, coaIp);
			} else {
				LOGGER.error("PSCM: Could not find APN or IP.");
			}
		} else {
			LOGGER.error("PSCM: Could not find RAT in dataset.");
		}

		return connectionStatus;
	}

	private static void printData(Map<Integer, List<ConnectionItem>> params) {

		LOGGER.debug("Data from ConnectionManager");
		for (Map.Entry<Integer, List<ConnectionItem>> entry : params.entrySet()) {
			for (ConnectionItem item : entry.getValue()) {
				LOGGER.debug(item.toString());
			}
		}
	}

	private static boolean matchesProperLte(List<ConnectionItem> list, int ratbit) {

		boolean retval;
		if (ConnectionStatus.isLteOnly(ratbit)) {
			retval = isConnectionSelected(list);
		} else {
			// Keeps only bits 0 and 2 of the RAT bits, e.g. 7 & 5 = 5 and 6 & 5 = 4.
			int rat = 5 & ratbit;
			retval = matchesLocalOrRemoteRat(list, rat);
		}
		return retval;
	}

	private static boolean matchesLocalOrRemoteRat(List<ConnectionItem> list, int ratbit) {
		int localRat = getIntTagValue(list, TLV_TAG_LOCAL_RAT_TYPE);
		// A missing tag gives -1, which the > 0 test excludes; with ratbit 5, a local RAT of 4
		// matches because 4 & 5 = 4.
		if (localRat > 0 && (localRat & ratbit) != 0) {
			return true;
		}

		int remRat = getIntTagValue(list, ConnectionItem.TLV_TAG_REM_RAT_STATE);
		return (remRat > 0 && (remRat & ratbit) != 0);
	}

	private static boolean isConnectionSelected(List<ConnectionItem> list) {

		int status = getIntTagValue(list, TLV_TAG_NET_STATUS);
		// The net status must be exactly 0x4 or 0x8; a combined value such as 0xC does not match.
		return status == DATA_CONNECTION_SELECTED || status == DATA_CONNECTION_SELECTED_ROAMING;
	}

	private static int getGeneralConn(List<ConnectionItem> list) {

		return getIntTagValue(list, ConnectionItem.TLV_TAG_ACTIVE_RAT);
	}

	private static String getCoaIp(List<ConnectionItem> list) {

		return getStringTagValue(list, TLV_TAG_IP_ADDRESS);
	}

	private static String getApn(List<ConnectionItem> list) {

		return getStringTagValue(list, TLV_TAG_APN_NAME);
	}

	private static String getStringTagValue(List<ConnectionItem> list, int tag) {

		for (ConnectionItem elem : list) {
			if (elem.getTag() == tag) {
				return elem.getStrValue();
			}
		}
		return null;

	}

	/**
	 * Returns the value of the first item with this tag, or -1 if there is none; an item built
	 * with the String constructor yields 0 here.
	 */
	private static int getIntTagValue(List<ConnectionItem> list, int tag) {

		for (ConnectionItem elem : list) {
			if (elem.getTag() == tag) {
				return elem.getIntValue();
			}
		}
		return -1;

	}

}
