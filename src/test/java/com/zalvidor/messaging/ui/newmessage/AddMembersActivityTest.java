/*
 * Tests adding members to an application group. The screen is opened from the intent that
 * ConversationsListController's builder starts from a plain host activity. The current members are
 * expected as fixed selected rows. The test taps one more contact and presses Done, then hands the
 * started ApplicationGroupsOperationService intent to a built service by hand. Finally it checks
 * the toast, that the screen finishes, and the group's stored members.
 */
package com.zalvidor.messaging.ui.newmessage;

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
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.cs.internal.mgm.Mgm;
import com.zalvidor.cs.internal.mgm.model.MgmIndividual;
import com.zalvidor.harness.DeviceHarness;
import com.zalvidor.messaging.common.utils.ApplicationGroupsOperationService;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.ui.contacts.ContactsListAdapter;
import com.zalvidor.messaging.ui.conversations.ConversationsListController;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddMembersActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceHarness harness;

    @Before
    public void startHost() throws IOException {
        // Every test starts with the sample host file loaded; the test below adds a group on top
        // of it.
        harness = DeviceHarness.start().load(new FileReader("stubs/sample-host.json"));
    }

    @After
    public void stopHost() {
        harness.stop();
    }

    @Test
    public void doneAddsTheChosenMembersThroughTheOperationServiceAndToastsTheResult() {
        // A group of the user's own, with two individual members already in it.
        harness.load(new StringReader("{\"groups\": [{\"uns_id\": \"group:crew@example.org\", \"display_name\": \"Crew\","
                + " \"my_group\": true, \"individuals\": [\"pres:alice@example.org\", \"pres:bob@example.org\"]}]}"));
        MsiAddress group = MsiAddressFactory.createAddressUsingUnsIdFormat("group:crew@example.org");
        // As the thread screen's Add members item opens it for an application group.
        Activity thread = Robolectric.buildActivity(Activity.class).setup().get();
        // The builder starts the activity from the host activity. Robolectric only records that
        // start, so the recorded intent is used next to build AddMembersActivity.
        new ConversationsListController.Builder(thread).withAddresses(new ArrayList<>(List.of(group)))
                .requestAddMembersActivity().withSipRise(false).startActivity();
        AddMembersActivity activity = Robolectric.buildActivity(AddMembersActivity.class,
                shadowOf(thread).getNextStartedActivity()).setup().get();
        harness.settle();

        ListView list = activity.findViewById(android.R.id.list);
        List<String> fixed = new ArrayList<>();
        // Walks every adapter row once. It collects the names of rows whose view holder marks them
        // as fixed selected, meaning the existing members, and clicks the row of the contact to be
        // added.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((ContactsListAdapter.ViewHolder) row.getTag()).isFixedSelected) {
                fixed.add(((TextView) row.findViewById(R.id.display_name)).getText().toString());
            }
            if ("Dave Dunn".contentEquals(((TextView) row.findViewById(R.id.display_name)).getText())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
            }
        }
        // Exactly the two members loaded above, in list order, and no others.
        assertEquals(List.of("Alice Archer", "Bob Baker"), fixed);

        // Simulates the Done action bar item by its id, without a real menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // The operation service gets its intent, as Android delivers a started service's.
        Intent started;
        // Drains the whole queue of started services. Intents for other components are dropped;
        // only the operation service's is run.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && started.getComponent().getClassName().equals(ApplicationGroupsOperationService.class.getName())) {
                // create() then startCommand with flags 0 and start id 1, as for a first start of
                // the service.
                Robolectric.buildService(ApplicationGroupsOperationService.class, started).create().startCommand(0, 1);
            }
        }
        // Settles again so the result of the service's work (the toast and finishing the screen)
        // has run before the checks.
        harness.settle();

        assertTrue(activity.isFinishing());
        assertEquals("contact added to the group.", ShadowToast.getTextOfLatestToast());
        List<String> members = new ArrayList<>();
        // Looks up the stored group by the uns id of the address the screen was opened for, then
        // lists its individual members.
        for (MgmIndividual member : Mgm.getIndividualGroupMembers(app.getContentResolver(),
                Mgm.getMgmGroupByUnsId(app.getContentResolver(), group.getMessagingUnsId()))) {
            members.add(member.getUnsId());
        }
        assertTrue(members.contains("pres:dave@example.org"));
    }
}
