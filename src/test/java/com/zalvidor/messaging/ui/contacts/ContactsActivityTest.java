/*
 * Opens ContactsActivity over the contacts that the harness loads from stubs/sample-host.json and
 * checks its lists and navigation. open() starts the screen as the main screen's items do: it
 * calls a static starter from a plain Activity, replays the intent it started, then lets the
 * harness settle so the list is loaded. names() reads the display name shown in each adapter row.
 * The tests cover individuals, a group's member panel, a group added through MgmServiceManager,
 * and closing the screen when the stored user name changes.
 */
package com.zalvidor.messaging.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.mgm.MgmServiceManager;
import com.zalvidor.harness.DeviceHarness;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.ui.thread.ThreadActivity;
import com.zalvidor.messaging.ui.thread.threadpanel.ThreadPanelActivity;
import com.zalvidor.ns.common.settingsprovider.DbSettingsProvider;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceHarness harness;

    @Before
    public void startHost() throws IOException {
        // The sample host is loaded before each test and stopped after it, so each test starts
        // from the same host data.
        harness = DeviceHarness.start().load(new FileReader("stubs/sample-host.json"));
    }

    @After
    public void stopHost() {
        harness.stop();
    }

    /** The screen as the main screen's Individuals or Groups item opens it. */
    private ContactsActivity open(boolean groups) {
        // Robolectric records the intent that the starter sends instead of opening the screen, and
        // that intent is replayed to build ContactsActivity.
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        if (groups) {
            ContactsActivity.startGroupContactsActivity(main);
        } else {
            ContactsActivity.startIndividualContactsActivity(main);
        }
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        harness.settle();
        return activity;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built new with no view to reuse, so reading it does not depend on what
            // the list has laid out.
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.display_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void individualsOfTheDomainAreListedAndARowOpensItsThread() {
        ContactsActivity activity = open(false);
        ListView list = activity.findViewById(android.R.id.list);
        // Position 1 is Bob Baker, so the click below should open Bob's thread.
        assertEquals(List.of("Alice Archer", "Bob Baker", "Carol Cole", "Dave Dunn", "Unit 3"), names(list));

        // performItemClick takes the row view, its position and the adapter's id for that
        // position, as a real tap passes them to the listener.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));

        Intent thread = shadowOf(app).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("bob@example.org", ((MsiAddress) thread.getParcelableExtra("address")).getMessagingJid());
    }

    @Test
    public void aGroupsDetailsIconShowsItsMembers() {
        ContactsActivity activity = open(true);
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(List.of("Dispatch", "Night shift"), names(list));

        // Clicking actions_container in the first row, Dispatch, opens the thread panel with that
        // group's details.
        list.getAdapter().getView(0, null, list).findViewById(R.id.actions_container).performClick();

        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(ThreadPanelActivity.class.getName(), details.getComponent().getClassName());
        ThreadPanelActivity panel = Robolectric.buildActivity(ThreadPanelActivity.class, details).setup().get();
        harness.settle();
        // In the sample host, Dispatch has these three members.
        assertEquals(List.of("Alice Archer", "Bob Baker", "Carol Cole"),
                names((ListView) panel.findViewById(android.R.id.list)));
    }

    @Test
    public void theListFollowsMgmChangesAndTheScreenClosesForAnotherUser() throws Exception {
        ContactsActivity activity = open(true);
        MgmServiceManager mgm = new MgmServiceManager();
        mgm.onCreate(app);
        // idle() lets the binding complete before the controller is used to create a group.
        mgm.bindService();
        harness.idle();
        mgm.getMgmController().getCreateGroupBuilder("static:ops@example.org").withFriendlyName("Operations").execute();
        // The test waits just over a second of real time before settling, and the new group
        // Operations then follows the two existing groups.
        Thread.sleep(1100);
        harness.settle();
        assertEquals(List.of("Dispatch", "Night shift", "Operations"), names((ListView) activity.findViewById(android.R.id.list)));

        // Changing the stored user name to frank makes the open screen finish.
        DbSettingsProvider.getInstance(app).write("xmpp.last.known.username", "frank");
        harness.settle();
        assertTrue(activity.isFinishing());
    }
}
