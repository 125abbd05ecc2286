package com.zalvidor.nsc.common.common.network;

import com.zalvidor.nsc.common.common.network.exception.UnresolvableAddressException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the local IPv4 address by picking the default gateway interface from a routing table in
 * /proc/net/route format and matching it against the live interface addresses.
 */
public class IpAddressResolver {
	public static final String DEFAULT_ROUTING_TABLE = "/proc/net/route";
	/**
	 * Bits of the hex Flags column; a row counts as a default route only when both are set.
	 */
	public static final int RTF_UP = 0x0001; // usable
	public static final int RTF_GATEWAY = 0x0002; // route is gateway entry

	private static final Logger LOGGER = LoggerFactory.getLogger(IpAddressResolver.class);

	private String mRoutingTablePath = null;

	private static final String RT_HEADER_IFACE_NAME = "Iface";

	/**
	 * Zero-based columns of a routing table row: Iface, Destination, Flags and Metric.
	 */
	private static final int RT_HEADER_IFACE_INDEX = 0;
	private static final int RT_HEADER_DEST_INDEX = 1;
	private static final int RT_HEADER_FLAGS_INDEX = 3;
	private static final int RT_HEADER_METRIC_INDEX = 6;

	public IpAddressResolver() {
		// set default Routing table path
		setRoutingTablePath(DEFAULT_ROUTING_TABLE);
	}

	/**
	 * Overrides the default routing table location
	 * 
	 * @param path
	 */
	public void setRoutingTablePath(String path) {
		mRoutingTablePath = path;
	}

	/**
	 * @return the current routing table file path
	 */
	public String getRoutingTablePath() {
		return mRoutingTablePath;
	}

	/**
	 * Retrieve all the active interfaces address
	 * 
	 * @return a map which the key is the interface name and the value the
	 *         address
	 */
	public Map<String, String> getAllAddress() {

		LOGGER.debug("Listing all active addresses.");

		Map<String, String> addressMap = new HashMap<String, String>();
		try {
			// Any exception ends the scan and returns what was found so far, possibly an empty
			// map.
			for (NetworkInterface infs : Collections.list(NetworkInterface
					.getNetworkInterfaces())) {
				if (infs != null && infs.isUp()) {
					List<InetAddress> addresses = Collections.list(infs
							.getInetAddresses());

					/*
					 * only care about IPV4 address only for now
					 */
					for (InetAddress addr : addresses) {
						// Match IPV4 address only
						if (!addr.isLoopbackAddress() && isIPv4Addr(addr)) {
							String key = infs.getName();
							String value = addr.getHostAddress();

							LOGGER.debug(String.format(
									" Found interface %s = %s", key, value));
							// An interface with several IPv4 addresses keeps only the last one
							// seen.
							addressMap.put(key, value);
						}
					}
				}
			}
		} catch (Exception ex) {
			LOGGER.error("Exception occured when finding ip address", ex);
		}

		return addressMap;
	}

	/**
	 * Find the IPv4 address of the active, non loopback interface that holds
	 * the default gateway route.
	 * 
	 * @return The address of the default gateway interface
	 * @throws UnresolvableAddressException
	 */
	public String getIpAddress() throws UnresolvableAddressException {

		Map<String, String> ipAddrMap = getAllAddress();
		if (ipAddrMap.isEmpty()) {
			throw new UnresolvableAddressException(
					"Did not find active interface with ip address.");
		}

		// Three separate failures each throw: no addresses at all, no default gateway, or a
		// gateway interface without a non-loopback IPv4 address.
		String ifname = getGatewayInterface();
		if (ifname == null) {
			throw new UnresolvableAddressException(
					"Did not found default gateway interface.");
		}

		String address = ipAddrMap.get(ifname);
		if (address == null) {
			throw new UnresolvableAddressException(
					String.format(
							"Have not found ip addr for interface %s.",
							ifname));
		}

		return address;
	}

	/**
	 * Gets the gateway interface.
	 * 
	 * @return the gateway interface
	 */
	public String getGatewayInterface() {

		String gateway = null;
		String routePath = getRoutingTablePath();

		LOGGER.debug(String.format(
				"Parsing Routing Table for gateway interface: %s", routePath));

		int bestMetric = Integer.MAX_VALUE;
		BufferedReader reader = null;
		try {
			File file = new File(routePath);
			reader = new BufferedReader(new FileReader(file));

			String text;
			boolean readHeaderLine = false;
			while ((text = reader.readLine()) != null) {

				// Split the line into fields
				String[] parts = text.split("\\s+", 11);

				/*
				 * Ignore the routing table head line
				 */
				if (!readHeaderLine) {
					// Every line up to and including the "Iface" header is skipped.
					if (parts.length > 0
							&& parts[RT_HEADER_IFACE_INDEX]
									.equals(RT_HEADER_IFACE_NAME)) {
						readHeaderLine = true;
					}

					continue;
				}

				if (parts.length != 11)
					continue;

				String ifname = parts[RT_HEADER_IFACE_INDEX];
				// Destination and Flags are hex and Metric is decimal. Example: "00000000" is
				// destination 0, the default route, and flags "0003" is UP plus GATEWAY.
				long dest = Long.valueOf(parts[RT_HEADER_DEST_INDEX], 16);
				int flags = Integer.valueOf(parts[RT_HEADER_FLAGS_INDEX], 16);
				int metrics = Integer.parseInt(parts[RT_HEADER_METRIC_INDEX]);

				// Among several default routes the lowest metric wins; on a tie the first row read
				// is kept.
				if ((flags & (RTF_UP | RTF_GATEWAY)) == (RTF_UP | RTF_GATEWAY)
						&& dest == 0x0000L && metrics < bestMetric) {

					bestMetric = metrics;
					gateway = ifname;
				}

				LOGGER.debug(String.format(
						"Ifname: %8s Dest: %9d Flags: %2d Metrics: %5d",
						ifname, dest, flags, metrics));
			}

		} catch (NullPointerException ex) {

			gateway = null;
			LOGGER.error("No valid routing table path ", ex);
		} catch (FileNotFoundException ex) {
			gateway = null;
			LOGGER.error("Routing Table file not found", ex);
		} catch (IOException ex) {
			gateway = null;
			LOGGER.error("Exception while reading Routing Table file",
					ex);
		} catch (NumberFormatException ex) {
			gateway = null;
			LOGGER.error(
					"Exception when reading reading Routing Table values", ex);
		} finally {
			// Runs on every path, so the file handle is closed even after a parse failure.
			if (reader != null)
				try {
					reader.close();
				} catch (IOException ex) {
					LOGGER.error("Exception while closing  Routing Table handle", ex);
				}
		}

		LOGGER.debug("Found Gateway interface: " + gateway);
		return gateway;
	}

	/**
	 * Check if the specified address is IPV4 address
	 * 
	 * @param inetAddr
	 *            The Internet Address to verify
	 * @return true the specified address is an IPV4 address
	 */
	public static boolean isIPv4Addr(InetAddress inetAddr) {
		// The raw form of an IPv4 address is 4 bytes and that of an IPv6 address is 16.
		return inetAddr.getAddress().length == 4;
	}
}
