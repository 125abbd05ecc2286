package com.zalvidor.nsc.android.common.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import com.zalvidor.nsc.common.common.network.NetStateInfo;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class NetworkUtils. This is a utility class which contains methods used to retrieve the
 * relevant network information
 */
public class NetworkUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkUtils.class);

    
    /**
     * Private Constructor - Utility Class.
     */
    private NetworkUtils() {
    }

    /**
     * Construct {@link NetStateInfo} Object for the given primary and secondary hosts
     *
     * @param connMgr the connectivity manager
     * @param primaryHost Primary host to retrieve network info for
     * @param secondaryHost Secondary host to retrieve network info for
     * @return {@link NetStateInfo} Object
     */
    public static NetStateInfo retrieveConnectionInfo(final ConnectivityManager connMgr,
            final String primaryHost, final String secondaryHost) {
        LOGGER.debug("retrieveConnectionInfo " + primaryHost + " : " + secondaryHost);
        NetStateInfo result = null;
        final NetworkInfo info = connMgr.getActiveNetworkInfo();

        // Without an active, connected network no resolution is tried, and the result is
        // non-routable with empty addresses.
        if (info != null && info.isConnected()) {

            final InetAddress[] primaryServerInetAddress = resolveHostName(primaryHost);
            final InetAddress[] secondaryServerInetAddress = resolveHostName(secondaryHost);
            // Only the primary host decides whether the result is resolvable. An unresolved
            // secondary host just falls back below.
            if (primaryServerInetAddress == null) {
                result =
                        new NetStateInfo("", "", NetStateInfo.ROUTING_STATUS.NON_RESOLVABLE);
            } else {
                String localIpAddr = null;
                if (lookupHost(primaryServerInetAddress[0].getAddress()) != -1) {
                    localIpAddr = getLocalIpAddress(primaryServerInetAddress[0].getHostAddress());
                }
                // A null or empty local address means no route to the primary host: the result is
                // non-routable but keeps the primary address.
                if (localIpAddr != null && !localIpAddr.isEmpty()) {
                    if (secondaryServerInetAddress == null) {
                        // With no secondary host, a second address of the primary host, if there
                        // is one, is used as the secondary.
                        if (primaryServerInetAddress.length > 1) {
                            result =
                                    new NetStateInfo(
                                                    localIpAddr,
                                                    primaryServerInetAddress[0].getHostAddress(),
                                                    primaryServerInetAddress[1].getHostAddress(),
                                                    NetStateInfo.ROUTING_STATUS.ROUTABLE);

                        } else {
                            result =
                                    new NetStateInfo(
                                                    localIpAddr,
                                                    primaryServerInetAddress[0].getHostAddress(),
                                                    NetStateInfo.ROUTING_STATUS.ROUTABLE);
                        }
                    } else {
                        result =
                                new NetStateInfo(
                                                localIpAddr,
                                                primaryServerInetAddress[0].getHostAddress(),
                                                secondaryServerInetAddress[0].getHostAddress(),
                                                NetStateInfo.ROUTING_STATUS.ROUTABLE);
                    }
                } else {
                    result =
                            new NetStateInfo("", primaryServerInetAddress[0].getHostAddress(),
                                    NetStateInfo.ROUTING_STATUS.NON_ROUTABLE);

                }
            }
        } else {
            result = new NetStateInfo("", "", NetStateInfo.ROUTING_STATUS.NON_ROUTABLE);
        }
        // The local IP list is refreshed on every path.
        result.setLocalIPAddresses(getDeviceIPAddress(true));
        return result;
    }

    /**
     * Resolve host name to ip address.
     *
     * @param hostname the hostname
     * @return the inet address[], or null if the hostname is empty or cannot be resolved
     */
    private static InetAddress[] resolveHostName(final String hostname) {
        InetAddress[] addresses = null;
        // An empty host name yields null, which callers treat as unresolved.
        if (!hostname.isEmpty()) {

            try {
                addresses = InetAddress.getAllByName(hostname);
            } catch (UnknownHostException e) {
                LOGGER.error("UnknownHostException occured while resolving " + hostname + " host");
            }
        }

        return addresses;
    }

    /**
     * Packs the first four address bytes into an int (little-endian byte order).
     *
     * @param addrBytes the ip address
     * @return the packed address; -1 for 255.255.255.255
     */
    private static int lookupHost(final byte[] addrBytes) {
        // Example: bytes 10,0,0,1 pack to 0x0100000A (16777226). Only the first four bytes are
        // read, so an IPv6 address is reduced to its first four bytes.
        int addr = 0;
        addr = ((addrBytes[3] & 0xff) << 24) | ((addrBytes[2] & 0xff) << 16)
                | ((addrBytes[1] & 0xff) << 8) | (addrBytes[0] & 0xff);
        return addr;
    }

    /**
     * Gets the local ip address used to reach a given destination.
     *
     * @param serverAddress
     *            the ip address of destination
     * @return the local ip address as string, or null on socket error
     */
    private static String getLocalIpAddress(final String serverAddress) {
        String localIPAddress = null;
        DatagramSocket datagramSocket = null;
        try {
            datagramSocket = new DatagramSocket();
            // Connecting a UDP socket sends no packet. It makes the system choose the route and
            // local address toward serverAddress, which getLocalAddress then reports. The port
            // only completes the socket address.
            datagramSocket.connect(new InetSocketAddress(serverAddress, 5060));
            localIPAddress = datagramSocket.getLocalAddress().getHostAddress();

            LOGGER.debug("Local IP Address: " + localIPAddress
                    + " server address: " + serverAddress + "!!!!!!!!");
        } catch (SocketException ex) {
            LOGGER.error("Exception raised while obtaining local IP address.", ex);
        } finally {

            // Disconnect and close run in the finally block, so the socket is released on success
            // and on error.
            if ((datagramSocket != null) && datagramSocket.isConnected()) {
                datagramSocket.disconnect();
            }

            if ((datagramSocket != null) && !datagramSocket.isClosed()) {
                datagramSocket.close();
            }

        }
        return localIPAddress;
    }

    /**
     * Get all IP address assigned to device
     *
     * @param useIPv4 Flag which indicates IPv4 support
     * @return List of IP Addresses
     */
    public static List<String> getDeviceIPAddress(final boolean useIPv4) {
        final List<String> ipAddresses = new ArrayList<String>();

        try {
            final List<NetworkInterface> networkInterfaces =
                    Collections.list(NetworkInterface.getNetworkInterfaces());
            for (final NetworkInterface networkInterface : networkInterfaces) {
                if (!networkInterface.isLoopback()) {
                    final List<InetAddress> inetAddresses =
                            Collections.list(networkInterface.getInetAddresses());
                    for (final InetAddress inetAddress : inetAddresses) {

                        if (!inetAddress.isLoopbackAddress()) {
                            // If enabled return only IPv4 address
                            if (useIPv4) {
                                final String sAddr = inetAddress.getHostAddress().toUpperCase();
                                // Patterns.IP_ADDRESS matches dotted IPv4 text, so IPv6 addresses
                                // are dropped.
                                final Matcher matcher = Patterns.IP_ADDRESS.matcher(sAddr);
                                if (matcher.matches()) {
                                    ipAddresses.add(sAddr);
                                }
                            } else {
                                ipAddresses.add(inetAddress.getHostAddress().toUpperCase());
                            }
                        }
                    }
                }
            }
        } catch (final SocketException ex) {
            // Addresses gathered before the exception are still returned.
            LOGGER.error("Exception raised while obtaining device IP address.", ex);
        }
        return ipAddresses;
    }

    /** Returns the first non-loopback IP address, or an empty string if none is found **/
    public static String detectIpAddress() {

        String ipAddress = "";

        try {
            for (final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {

                final NetworkInterface intf = en.nextElement();

                for (final Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {

                    final InetAddress inetAddress = enumIpAddr.nextElement();

                    // Returns the first non-loopback address in interface enumeration order, which
                    // may be IPv4 or IPv6.
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress.getHostAddress().contains("")) {
                        LOGGER.info(
                            "Network: IP address detection: " + inetAddress.getHostAddress()
                        );
                        ipAddress = inetAddress.getHostAddress();
                        return ipAddress;
                    }
                }
            }
        } catch (final SocketException ex) {
            LOGGER.error("Network: Exception getting IP address", ex);
        }

        return ipAddress;
    }

}
