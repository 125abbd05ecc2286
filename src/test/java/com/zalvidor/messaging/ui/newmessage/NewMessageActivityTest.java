/*
 * Tests the new message screen. Recipients become badges, either typed into the query field,
 * tapped in the list under a category filter, or picked as an Android contact through the intent
 * data. The tests check what a send produces: a thread intent for one recipient, or a newly stored
 * application group holding several. Every helper that acts on the screen ends with
 * harness.settle(), so each check sees the screen after its work has run.
 */
package com.zalvidor.messaging.ui.newmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.mgm.Mgm;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;
import com.zalvidor.cs.internal.mgm.model.MgmIndividual;
import com.zalvidor.harness.DeviceHarness;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.provider.contacts.operations.BatchOperation;
import com.zalvidor.messaging.msgcommon.provider.contacts.RawContact;
import com.zalvidor.messaging.msgcommon.provider.contacts.RawContactManager;
import com.zalvidor.messaging.ui.thread.ThreadActivity;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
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
public class NewMessageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceHarness harness;

    @Before
    public void startHost() throws IOException {
        harness = DeviceHarness.start(new FileReader("stubs/sample-host.json"));
        // The sample data is loaded at start, and the services started during that run once before
        // any screen opens.
        harness.runStartedServices(); // alice signs on
    }

    @After
    public void stopHost() {
        harness.stop();
    }

    /** The screen as the main screen's New message item (or another intent) opens it. */
    private NewMessageActivity open(Intent intent) {
        // settle() lets the screen's loading finish before the caller inspects it.
        NewMessageActivity activity = Robolectric.buildActivity(NewMessageActivity.class, intent).setup().get();
        harness.settle();
        return activity;
    }

    /**
     * getTouchables can return more than one touchable view inside a badge, so names are
     * de-duplicated and kept in order of first appearance. Views without a contact_name are
     * skipped.
     */
    private static List<String> badges(NewMessageActivity activity) {
        List<String> names = new ArrayList<>();
        for (View badge : activity.findViewById(R.id.selected_contacts).getTouchables()) {
            TextView name = badge.findViewById(R.id.contact_name);
            if (name != null && !names.contains(name.getText().toString())) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Clicks only the first row with that display name. If no row matches, the AssertionError
     * fails the test with the name, instead of a later assertion failing less clearly.
     */
    private void tapRow(NewMessageActivity activity, String name) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.display_name)).getText().toString())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                harness.settle();
                return;
            }
        }
        throw new AssertionError("No row " + name);
    }

    /**
     * Unlike tapRow, this clicks every touchable item whose filter name matches, and it does not
     * fail if none does.
     */
    private void category(NewMessageActivity activity, String name) {
        for (View item : activity.findViewById(R.id.category_fragment_container).getTouchables()) {
            if (name.contentEquals(((TextView) item.findViewById(R.id.filter_item_name)).getText())) {
                item.performClick();
            }
        }
        harness.settle();
    }

    /**
     * append adds to any text already in the message field before the send button is clicked.
     */
    private void send(NewMessageActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.content)).append(text);
        activity.findViewById(R.id.send_button).performClick();
        harness.settle();
    }

    @Test
    public void typedAddressBecomesItsBadgeAndOneRecipientOpensItsThread() {
        NewMessageActivity activity = open(new Intent(app, NewMessageActivity.class));
        ((EditText) activity.findViewById(R.id.contact_query)).append("dave@example.org ");
        harness.settle();
        assertEquals(List.of("Dave Dunn"), badges(activity));

        send(activity, "Hi Dave");

        Intent thread = shadowOf(app).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), thread.getComponent().getClassName());
        // An individual's thread address carries the "pres:" uns id form.
        assertEquals("pres:dave@example.org", ((MsiAddress) thread.getParcelableExtra("address")).getMessagingUnsId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSpaceTypedAfterASettledAddressMakesItsBadge() {
        NewMessageActivity activity = open(new Intent(app, NewMessageActivity.class));
        EditText query = activity.findViewById(R.id.contact_query);
        query.append("dave@example.org");
        harness.settle();
        query.append(" ");
        harness.settle();
        assertEquals(List.of("Dave Dunn"), badges(activity));
    }

    @Test
    public void aGroupAndAnIndividualFromTheCategoryBarFirstMakeAnApplicationGroup() {
        NewMessageActivity activity = open(new Intent(app, NewMessageActivity.class));
        category(activity, "Groups");
        tapRow(activity, "Dispatch");
        category(activity, "Individuals");
        tapRow(activity, "Dave Dunn");
        // A group badge and an individual badge together, in the order they were tapped.
        assertEquals(List.of("Dispatch", "Dave Dunn"), badges(activity));

        send(activity, "Hello all");

        MgmGroup created = null;
        // Keeps the last of the user's own groups whose uns id contains the marker. If none match,
        // created stays null.
        for (MgmGroup group : Mgm.getMyGroups(app.getContentResolver())) {
            if (group.getUnsId().contains("msg_alice_")) {
                created = group;
            }
        }
        List<String> members = new ArrayList<>();
        for (MgmIndividual member : Mgm.getIndividualGroupMembers(app.getContentResolver(), created)) {
            members.add(member.getUnsId());
        }
        assertTrue(members.contains("pres:dave@example.org"));
        // The picked group is stored as a nested group member of the new group, not expanded into
        // its individuals.
        assertEquals(List.of("static:dispatch@example.org"), Mgm.getNestedGroupMembers(app.getContentResolver(), created)
                .stream().map(MgmGroup::getUnsId).collect(java.util.stream.Collectors.toList()));
        Intent thread = shadowOf(app).getNextStartedActivity();
        // The send opens the thread of the newly created group.
        assertEquals(created.getUnsId(), ((MsiAddress) thread.getParcelableExtra("address")).getMessagingUnsId());
    }

    @Test
    public void recipientsWhoseNameIsOnlyAnUnderscoreStillMakeAnApplicationGroup() {
        // Adds an individual whose display name is a single underscore; the test checks only that
        // a group is still created.
        harness.load(new StringReader("{\"individuals\": [{\"uns_id\": \"pres:frank@example.org\", \"display_name\": \"_\"}]}"));
        NewMessageActivity activity = open(new Intent(app, NewMessageActivity.class));
        category(activity, "Individuals");
        tapRow(activity, "_");
        tapRow(activity, "Dave Dunn");

        send(activity, "Hello both");

        assertTrue(Mgm.getMyGroups(app.getContentResolver()).stream().anyMatch(g -> g.getUnsId().contains("msg_alice_")));
    }

    @Test
    public void aPickedAndroidContactBecomesItsBadge() throws Exception {
        // Writes an Android raw contact through RawContactManager in one batch. Its server contact
        // id 3 becomes the raw contact's sourceid, which is how the query below finds it.
        BatchOperation batch = new BatchOperation(app);
        new RawContactManager(app).addContactAndAssignToGroup("alice", RawContact.valueOf(new JSONObject(
                "{\"serverContactId\": 3, \"firstName\": \"Bob\", \"lastName\": \"Baker\", \"address\": \"bob@example.org\"}")),
                0, true, batch);
        batch.execute();
        Uri picked;
        try (android.database.Cursor c = app.getContentResolver().query(RawContacts.CONTENT_URI, new String[] {"_id"},
                "sourceid = ?", new String[] {"3"}, null)) {
            // Assumes the query returned a row. The URI built from its id points at that raw
            // contact's data directory, which the screen receives as the intent data.
            c.moveToFirst();
            picked = ContentUris.withAppendedId(RawContacts.CONTENT_URI, c.getLong(0)).buildUpon()
                    .appendPath(RawContacts.Data.CONTENT_DIRECTORY).build();
        }

        NewMessageActivity activity = open(new Intent(app, NewMessageActivity.class).setData(picked));

        assertEquals(List.of("Bob Baker"), badges(activity));
    }
}
