package com.zalvidor.nsc.android.common.network;

import com.zalvidor.nsc.common.common.network.NetStateInfo;

/**
 * Callback interface receiving the current network information when a network state check is
 * performed.
 */
public interface NetworkStateChangeDataListener {

    /**
     * Receives the network information asynchronously
     * 
     * @param netInfo
     *            Network information object
     */
    void networkChange(NetStateInfo netInfo);
}
