/*
 * Drives ComposeMessageRouterActivity with the compose intent another app would send and checks
 * which screen it opens. Each test builds extras under the EXTRA prefix. route() resolves and
 * starts the router, asserts that it finishes at once and returns the intent it started:
 * ThreadActivity for one address, NewMessageActivity for several, or none with a toast when no
 * address is given. The settings written in @Before sign erin on in example.org, which supplies
 * the domain for raw names and makes erin the own address dropped from recipient lists.
 */
package com.zalvidor.messaging.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.messaging.ui.newmessage.NewMessageActivity;
import com.zalvidor.messaging.ui.thread.ThreadActivity;
import com.zalvidor.ns.common.settingsprovider.DbSettingsProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComposeMessageRouterActivityTest {

    /**
     * Each extra's name is this prefix plus a suffix such as TEXT_EXTRA or STRINGADDRESS_EXTRA.
     */
    private static final String EXTRA = "com.zalvidor.messaging.intent.COMPOSE_MESSAGE_";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedOnAsErin() {
        DbSettingsProvider settings = DbSettingsProvider.getInstance(app);
        settings.write("common.DomainName", "example.org");
        settings.write("xmpp.last.known.username", "erin");
        settings.write("is_user_log_on", "true");
    }

    /** Sends the intent that another app sends and gives the screen that the router opens, or null. */
    private Intent route(Intent intent) {
        intent.setAction("com.zalvidor.messaging.intent.ACTION_COMPOSE_MESSAGE");
        // The component comes from the package manager, so the router's manifest entry must accept
        // this action; if nothing matches, the component is null.
        intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        assertTrue(Robolectric.buildActivity(ComposeMessageRouterActivity.class, intent).setup().get().isFinishing());
        // Gives null when the router started no screen.
        return shadowOf(app).getNextStartedActivity();
    }

    private static List<String> unsIds(Intent newMessage) {
        List<String> ids = new ArrayList<>();
        for (MsiAddress address : newMessage.<MsiAddress>getParcelableArrayListExtra("addresses.extra")) {
            ids.add(address.getMessagingUnsId());
        }
        // Sorted so the comparison does not depend on the order in which the router gathers
        // addresses.
        ids.sort(null);
        return ids;
    }

    @Test
    public void oneAddressOpensItsThreadWithTheText() {
        Intent thread = route(new Intent().putExtra(EXTRA + "STRINGADDRESS_EXTRA", "pres:bob@example.org")
                .putExtra(EXTRA + "TEXT_EXTRA", "On my way"));

        assertEquals(ThreadActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("bob@example.org", ((MsiAddress) thread.getParcelableExtra("address")).getMessagingJid());
        assertEquals("On my way", thread.getStringExtra(EXTRA + "TEXT_EXTRA"));
    }

    @Test
    public void oneJidAddressOpensItsThread() {
        Intent thread = route(new Intent().putExtra(EXTRA + "STRINGADDRESS_EXTRA", "bob@example.org"));

        assertEquals(ThreadActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("bob@example.org", ((MsiAddress) thread.getParcelableExtra("address")).getMessagingJid());
    }

    @Test
    public void severalAddressesFromEachExtraOpenTheNewMessageScreenWithoutTheOwnAddress() {
        ArrayList<MsiAddress> list = new ArrayList<>();
        list.add(MsiAddressFactory.createAddressUsingUnsIdFormat("pres:carol@example.org"));
        list.add(MsiAddressFactory.createAddressUsingUnsIdFormat("pres:erin@example.org"));
        // All four sources are combined: "1234 dispatch" gives two addresses, the list gives two
        // and the single extra gives one. Of these five, erin's is dropped as the own address,
        // which leaves four.
        Intent newMessage = route(new Intent().putExtra(EXTRA + "RAW_UNSIDS_EXTRA", "1234 dispatch")
                .putParcelableArrayListExtra(EXTRA + "MSIADDRESSLIST_EXTRA", list)
                .putExtra(EXTRA + "MSIADDRESS_EXTRA", MsiAddressFactory.createAddressUsingUnsIdFormat("pres:dave@example.org"))
                .putExtra(EXTRA + "TEXT_EXTRA", "All"));

        assertEquals(NewMessageActivity.class.getName(), newMessage.getComponent().getClassName());
        assertEquals(List.of("pres:1234@example.org", "pres:carol@example.org", "pres:dave@example.org",
                "static:dispatch@example.org"), unsIds(newMessage));
        assertEquals("All", newMessage.getStringExtra(EXTRA + "TEXT_EXTRA"));
    }

    @Test
    public void noAddressShowsItsMessage() {
        assertNull(route(new Intent()));
        assertEquals(app.getString(com.zalvidor.messaging.R.string.unable_to_create_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rawIdsOfDigitsAreIndividualsAndOthersStaticGroups() {
        // The names are separated by spaces. "42" is all digits and becomes a pres: individual,
        // while "ops" becomes a static: group, both in the given domain; a null string gives an
        // empty list.
        List<MsiAddress> addresses = ComposeMessageRouterActivity.getRequestedAddressesFromRawUnsIdNames("42 ops", "d.example");
        assertEquals("pres:42@d.example", addresses.get(0).getMessagingUnsId());
        assertEquals("static:ops@d.example", addresses.get(1).getMessagingUnsId());
        assertTrue(ComposeMessageRouterActivity.getRequestedAddressesFromRawUnsIdNames(null, "d.example").isEmpty());
    }
}
