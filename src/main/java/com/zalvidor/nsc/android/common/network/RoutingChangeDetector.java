/*
 * Detects network changes by sampling /proc/net/route and the device's non-loopback IPv4
 * addresses, then comparing each sample with the one before it. init takes the first sample. Each
 * checkForChanges call takes a new sample and asks the subclass's areRoutingTablesDifferent
 * whether the tables differ. If they don't, it compares the sorted address lists, and then it
 * moves the current sample into old. getChangeDescription prints the old and current tables kept
 * by the last check. checkForChanges and both address readers are synchronized on the instance;
 * init and getChangeDescription are not.
 */
package com.zalvidor.nsc.android.common.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RoutingChangeDetector {

    private static final Logger LOGGER = LoggerFactory.getLogger(RoutingChangeDetector.class);
    /**
     * Sample from the most recent init or checkForChanges call. It is passed as the previous data
     * to the next comparison, so init should run before the first check.
     */
    private ParsedFile currentRoutingTable;
    /**
     * Null until the first checkForChanges call; after that it holds the table that check
     * replaced, for getChangeDescription.
     */
    private ParsedFile oldRoutingTable;
    private List<String> currentIPAdresses = new ArrayList<String>();

    public void init() {
        currentRoutingTable = getRoutingTable();
        currentIPAdresses = getIPAdresses();
    }

    public synchronized boolean checkForChanges() {
        ParsedFile newRoutingTable = getRoutingTable();
        boolean returnValue = false;
        List<String> newIPAddresses = getIPAdresses();

        // The address lists are compared only when the subclass reports the tables as equal.
        // Either difference on its own makes the result true.
        if (areRoutingTablesDifferent(currentRoutingTable, newRoutingTable)) {
            returnValue = true;
        } else if (!currentIPAdresses.equals(newIPAddresses)) {
            returnValue = true;
        }
        // The shift happens whether or not a change was found, so each check compares against the
        // sample just before it, not the one taken by init.
        oldRoutingTable = currentRoutingTable;
        currentRoutingTable = newRoutingTable;
        currentIPAdresses = newIPAddresses;
        return returnValue;
    }

    private ParsedFile getRoutingTable() {
        File f = new File("/proc/net/route");
        return getFile(f);
    }

    /**
     * Reads the file line by line, joining the lines with no separator, counting them and feeding
     * each line's bytes (platform charset) to MD5. If anything fails, the error is logged and
     * whatever was read so far is returned with MD5 left as "#". A hex digest never equals "#", so
     * a failed read never matches a successful one.
     */
    private ParsedFile getFile(File f) {
        StringBuilder sb = new StringBuilder("");
        int lineCount = 0;
        String MD5 = "#";
        MessageDigest digester = null;
        BufferedReader in = null;

        try {
            digester = MessageDigest.getInstance("MD5");
            in = new BufferedReader(new FileReader(f));
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
                ++lineCount;
                digester.update(line.getBytes());
            }
            // The digest is rendered as unsigned hexadecimal, and BigInteger drops leading zeros.
            // A digest whose first byte is 0x0F therefore gives 31 characters, not 32. Equality
            // comparisons between digests are unaffected.
            MD5 = new BigInteger(1, digester.digest()).toString(16).trim();
        } catch (Exception e) {
            LOGGER.error("Can't compute MD5 for: " + f.getAbsolutePath());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ioe) {
            }
        }
        return new ParsedFile(sb.toString(), lineCount, MD5);
    }

    /**
     * The old table appears only after a check has run. Content lines were joined without
     * newlines, so each table prints as one run of text.
     */
    public String getChangeDescription() {
        StringBuilder sb = new StringBuilder();
        if (null != oldRoutingTable) {
            sb.append(String.format("%n=============== OLD ROUTING TABLE (LINES: %2d, MD5: %s) =============%n", oldRoutingTable.getLineCount(), oldRoutingTable.getMD5()));
            sb.append(oldRoutingTable.getContent());
        }
        if (null != currentRoutingTable) {
            sb.append(String.format("%n=============== NEW ROUTING TABLE (LINES: %2d, MD5: %s) =============%n", currentRoutingTable.getLineCount(), currentRoutingTable.getMD5()));
            sb.append(currentRoutingTable.getContent());
        }
        sb.append(String.format("%n===============================================%n"));
        return sb.toString();
    }

    /**
     * Reads the addresses of every interface and keeps only IPv4. A SocketException gives an empty
     * list, which differs from any non-empty previous list and so reports a change.
     */
    private synchronized List<String> getIPAdresses() {

        List<String> ips = null;
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            ips = getIPAddresses(interfaces, true);
        } catch (SocketException e) {
            LOGGER.error("Couldn't obtain device IP address", e);
            ips = new ArrayList<String>();
        }
        return ips;
    }

    /**
     * Collects the non-loopback addresses of the given interfaces, sorted.
     *
     * @param useIPv4 true=return ipv4, false=return ipv6
     * @return sorted list of addresses, empty if none
     */
    private synchronized List<String> getIPAddresses(List<NetworkInterface> interfaces, boolean useIPv4) {
        List<String> ips = new ArrayList<String>();
        for (NetworkInterface intf : interfaces) {
            List<InetAddress> addresses = Collections.list(intf.getInetAddresses());
            for (InetAddress addr : addresses) {
                if (!addr.isLoopbackAddress()) {
                    // Upper-casing keeps IPv6 hex digits in one form for comparing and sorting. It
                    // has no effect on dotted IPv4 strings.
                    String sAddr = addr.getHostAddress().toUpperCase();
                    boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                    if (useIPv4) {
                        if (isIPv4) {
                            ips.add(sAddr);
                        }
                    } else {
                        if (!isIPv4) {
                            int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                            sAddr = delim < 0 ? sAddr : sAddr.substring(0, delim);
                            ips.add(sAddr);
                        }
                    }
                }
            }
        }
        // Sorting makes the list comparison in checkForChanges independent of the order in which
        // interfaces and addresses are enumerated.
        Collections.sort(ips);
        return ips;
    }

    protected abstract boolean areRoutingTablesDifferent(ParsedFile previousData, ParsedFile newData);

    protected static final class ParsedFile {

        private final String content;
        private final int lineCount;
        private final String md5;

        /**
         * Every sample is logged at info level with its full content, line count and digest.
         */
        ParsedFile(String content, int lineCount, String md5) {
            this.content = content;
            this.lineCount = lineCount;
            this.md5 = md5;
            LOGGER.info("RoutingChangeDetector ParsedFile: " + this.content + " \n\n " + this.lineCount + " \n\n " + this.md5);
        }

        int getLineCount() {
            return lineCount;
        }

        String getContent() {
            return content;
        }

        String getMD5() {
            return md5;
        }
    }
}
