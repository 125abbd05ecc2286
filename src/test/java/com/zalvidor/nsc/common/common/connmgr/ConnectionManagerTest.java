/*
 * Checks that connection changes from two sources reach ExampleService, which appends each event
 * it gets to its events list. The first source is the platform connection manager reporting bearer
 * items through ConnectionManagerImpl; the second is an Android connectivity broadcast after the
 * active network is removed. runUntil waits for the list to reach each expected size, since
 * delivery is asynchronous.
 */
package com.zalvidor.nsc.common.common.connmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zalvidor.harness.DeviceHarness;
import com.zalvidor.nsc.android.common.connmgr.ConnectionManagerImpl;
import com.zalvidor.nsc.common.common.network.NetStateInfo;
import com.zalvidor.nsc.example.ExampleService;
import com.zalvidor.pscm.PscmConnectionManager;
import com.zalvidor.pscmapiclient.TLV_LIST_ITEM;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceHarness harness = DeviceHarness.start();

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void bearerAndRoutabilityChangesReachTheService() {
        List<Object> events = ExampleService.start(harness).events;
        // The service's first watchdog check-in shows it is running before anything is reported.
        assertTrue(harness.runUntil(() -> harness.watchdog().getCheckIns().size() == 1));

        // The platform's connection manager reports the LTE bearer, then a new address on it.
        ConnectionManager pscm = new ConnectionManagerImpl();
        assertTrue(pscm.initialize());
        PscmConnectionManager.report(0, lte("192.0.2.10"));
        PscmConnectionManager.report(0, lte("192.0.2.11"));
        // Two reports give a single event, and that event holds the second address.
        assertTrue(harness.runUntil(() -> events.size() == 1));
        ConnectionStatus bearer = (ConnectionStatus) events.get(0);
        assertEquals(ConnectionStatus.RAT_LTE_PUBLIC_SAFETY, bearer.getRatBit());
        assertEquals("broadband", bearer.getApnName());
        assertEquals("192.0.2.11", bearer.getCoaIpAddress());
        // The platform connection is closed before the second source is tested.
        pscm.cleanup();

        // The device loses its network: the UNS server (localhost) is no longer routable.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(harness.runUntil(() -> events.size() == 2));
        NetStateInfo network = (NetStateInfo) events.get(1);
        assertFalse(network.isRoutable());
        // With no network, the local address is the empty string rather than null.
        assertEquals("", network.getLocalAddress());
    }

    /** The items of an LTE bearer: the general record (index 0) and the selected adapter's (index 1). */
    private static TLV_LIST_ITEM[] lte(String address) {
        // The assertions show that tag 0x01 carries the APN name and 0x02 the address on the
        // adapter record.
        return new TLV_LIST_ITEM[] {item(0, ConnectionItem.TLV_TAG_ACTIVE_RAT, ConnectionStatus.RAT_LTE_PUBLIC_SAFETY, null),
            item(1, 0x06, 4, null), item(1, 0x01, 0, "broadband"), item(1, 0x02, 0, address)};
    }

    /**
     * Items with only a number get null text.
     */
    private static TLV_LIST_ITEM item(int index, int tag, int number, String text) {
        TLV_LIST_ITEM item = new TLV_LIST_ITEM();
        item.setIndex(index);
        item.setTag(tag);
        item.setInt_val(number);
        item.setStr_val(text);
        return item;
    }
}
