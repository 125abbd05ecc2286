/*
 * Follows sign-on and sign-off through the messaging service, driven by the harness loaded from
 * stubs/sample-host.json. A receiver records each user broadcast action, a ThreadActivity for Bob
 * is opened beforehand, and the service's IMessagingService binder reports the connection state.
 * Running the started services must sign alice on: connect, publish her own address, send
 * USER_CHANGED and USER_LOGGED_ON and finish the open thread screen. logOffRequest must then
 * disconnect, clear the address and send USER_LOGGED_OFF alone.
 */
package com.zalvidor.messaging.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalvidor.cs.internal.messaging.IMessagingService;
import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.ServerConnectionState;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.harness.DeviceHarness;
import com.zalvidor.messaging.ui.thread.ThreadActivity;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SsoProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set inside the test from the sample host file and released by stop() after it.
     */
    private DeviceHarness harness;

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void messagingServiceSignsOnWithTheIdentityAppsTokenAndScreensFollowTheUser() throws Exception {
        harness = DeviceHarness.start(new FileReader("stubs/sample-host.json"));
        final List<String> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter(Messaging.IntentActions.ACTION_USER_LOGGED_ON);
        filter.addAction(Messaging.IntentActions.ACTION_USER_CHANGED);
        filter.addAction(Messaging.IntentActions.ACTION_USER_LOGGED_OFF);
        // Collects each received action in the order it arrives.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_EXPORTED);
        Activity thread = Robolectric.buildActivity(ThreadActivity.class, new Intent(app, ThreadActivity.class)
                .putExtra(ThreadActivity.ADDRESS_EXTRA, MsiAddressFactory.createAddressUsingJidFormat("bob@example.org")))
                .setup().get();
        // The binder from onBind(null) is wrapped as the AIDL interface so the test can query the
        // connection state directly.
        IMessagingService service = IMessagingService.Stub.asInterface(harness.messagingService().onBind(null));

        // The stand-in messaging service asks the identity app for its token: alice's stored credentials.
        harness.runStartedServices();

        assertEquals(ServerConnectionState.CONNECTED, service.getServerConnectionState());
        assertEquals("pres:alice@example.org", CrossProcessSsoProviderHelper.getOwnUserAddress(app).getMessagingUnsId());
        // containsAll ignores order and any other actions that were recorded.
        assertTrue(broadcasts.containsAll(
                Arrays.asList(Messaging.IntentActions.ACTION_USER_CHANGED, Messaging.IntentActions.ACTION_USER_LOGGED_ON)));
        // The thread screen opened before sign-on finishes itself once the user changes.
        assertTrue(thread.isFinishing());
        // Cleared so the check after log-off sees only the actions that log-off sends.
        broadcasts.clear();

        SsoProvider.getInstance(app).logOffRequest();
        harness.runStartedServices();

        assertEquals(ServerConnectionState.DISCONNECTED, service.getServerConnectionState());
        assertNull(CrossProcessSsoProviderHelper.getOwnUserAddress(app));
        // Exactly one action is expected, USER_LOGGED_OFF, with no USER_CHANGED this time.
        assertEquals(Arrays.asList(Messaging.IntentActions.ACTION_USER_LOGGED_OFF), broadcasts);
    }
}
