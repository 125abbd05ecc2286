// Stand-in for the platform's PSCM connection manager, the other end of the native client library
// (stubs/native/pscmapiclientnsc.c): hands the registered client (pscmapiclient.nativeClass) the connection
// items that its caller gives it, as the platform does when a bearer changes.
package com.zalvidor.pscm;

import com.zalvidor.pscmapiclient.TLV_LIST_ITEM;

public final class PscmConnectionManager {

    static {
        System.loadLibrary("pscmapiclientnsc");
    }

    private PscmConnectionManager() {
    }

    /**
     * Reports the items (filled through the TLV_LIST_ITEM setters) with a status to the registered client;
     * false when no client is registered.
     */
    public static native boolean report(int status, TLV_LIST_ITEM... items);
}
