/*
 * Callback for new connection statuses and multicast group address changes.
 */
package com.zalvidor.nsc.common.common.connmgr;

public interface ConnectionManagerListener {
    void statusChanged(ConnectionStatus newStatus);
    void multicastGroupAddressChanged(String newMulticastGroupAddress);
}
