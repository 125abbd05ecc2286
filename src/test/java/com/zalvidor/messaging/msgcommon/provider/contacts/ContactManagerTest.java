/*
 * Tests RawContactManager and GroupManager against the platform contacts provider. Server records
 * applied through a BatchOperation create, update or delete rows matched by their sourceid column,
 * and local edits are reported as dirty until clearContactsSyncFlags runs. sync() takes a parsed
 * JSON record to a local row id, and localId() finds that row again by its server id. Groups keep
 * their messaging address in the notes column and raw contacts keep it in a data row of the
 * ADDRESS_TYPE mimetype; lookupAddress reads either one back from a content URI.
 */
package com.zalvidor.messaging.msgcommon.provider.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.zalvidor.harness.DeviceHarness;
import com.zalvidor.messaging.msgcommon.provider.contacts.operations.BatchOperation;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

    private static final String ACCOUNT = "alice";
    /**
     * Mimetype of the data row that holds a contact's messaging address; a test edits its DATA3
     * column directly to change that address, as a user's edit would.
     */
    private static final String ADDRESS_TYPE = "vnd.android.cursor.item/vnd.zalvidor.messaging.address";

    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceHarness harness = DeviceHarness.start();
    private final ContentResolver resolver = app.getContentResolver();
    private final RawContactManager contacts = new RawContactManager(app);
    private final GroupManager groups = new GroupManager(app);

    @After
    public void stop() {
        harness.stop();
    }

    /** Applies one server record, as a sync adapter does, and gives the local row id. */
    private long sync(ContactManager manager, IContact contact) {
        // The record's operations go into a new batch, which execute() applies before the row is
        // looked up.
        BatchOperation batch = new BatchOperation(app);
        manager.updateContact(contact, batch, ACCOUNT);
        batch.execute();
        // The table is chosen by identity: only this groups field reads from Groups, so any other
        // manager is looked up among raw contacts.
        return localId(manager == groups ? Groups.CONTENT_URI : RawContacts.CONTENT_URI, contact.getServerContactId());
    }

    private long localId(Uri table, long serverId) {
        try (Cursor c = resolver.query(table, new String[] {"_id"}, "sourceid = ?",
                new String[] {String.valueOf(serverId)}, null)) {
            // -1 means no row has that server id, which the tests use to confirm deletions.
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    @Test
    public void pickedContactAndGroupResolveToTheirMessagingAddresses() throws Exception {
        long team = sync(groups, Group.valueOf(new JSONObject(
                "{\"serverGroupId\": 7, \"name\": \"Team\", \"address\": \"team@conference.example.org\"}")));
        BatchOperation batch = new BatchOperation(app);
        contacts.addContactAndAssignToGroup(ACCOUNT, RawContact.valueOf(new JSONObject(
                "{\"serverContactId\": 3, \"firstName\": \"Bob\", \"lastName\": \"Baker\", \"address\": \"bob@example.org\"}")),
                team, true, batch);
        batch.execute();
        long bob = localId(RawContacts.CONTENT_URI, 3);

        // For a contact, lookupAddress is given the raw contact's data directory URI; a group is
        // looked up by its plain row URI.
        Uri bobData = ContentUris.withAppendedId(RawContacts.CONTENT_URI, bob).buildUpon()
                .appendPath(RawContacts.Data.CONTENT_DIRECTORY).build();
        assertEquals("bob@example.org", contacts.lookupAddress(bobData));
        assertEquals("team@conference.example.org", groups.lookupAddress(ContentUris.withAppendedId(Groups.CONTENT_URI, team)));
        // The id after Bob's names no raw contact, so the lookup finds no address and returns
        // null.
        assertNull(contacts.lookupAddress(ContentUris.withAppendedId(RawContacts.CONTENT_URI, bob + 1).buildUpon()
                .appendPath(RawContacts.Data.CONTENT_DIRECTORY).build()));
        // The membership data row stores the group's local row id in data1, which ties Bob to
        // Team.
        try (Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {"data1"},
                "raw_contact_id = ? AND mimetype = ?", new String[] {String.valueOf(bob),
                        ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(team, c.getLong(0));
        }
    }

    @Test
    public void serverRecordsAddUpdateAndDeleteLocalRowsByServerId() throws Exception {
        long carol = sync(contacts, RawContact.valueOf(new JSONObject(
                "{\"serverContactId\": 5, \"firstName\": \"Carol\", \"address\": \"carol@example.org\"}")));
        // A second record with server id 5 updates the same row instead of adding one, so the
        // returned row id is unchanged.
        assertEquals(carol, sync(contacts, RawContact.valueOf(new JSONObject(
                "{\"serverContactId\": 5, \"firstName\": \"Caro\", \"address\": \"caro@example.org\"}"))));
        Uri data = ContentUris.withAppendedId(RawContacts.CONTENT_URI, carol).buildUpon().appendPath("data").build();
        assertEquals("caro@example.org", contacts.lookupAddress(data));
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts.DISPLAY_NAME_PRIMARY, RawContacts.DIRTY},
                "_id = " + carol, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Caro", c.getString(0));
            // A row written from a server record keeps DIRTY at 0, so getDirtyContacts does not
            // report it.
            assertEquals(0, c.getInt(1));
        }

        long team = sync(groups, Group.valueOf(new JSONObject("{\"serverGroupId\": 8, \"name\": \"Team\", \"address\": \"team@example.org\"}")));
        assertEquals(team, sync(groups, Group.valueOf(new JSONObject(
                "{\"serverGroupId\": 8, \"name\": \"Crew\", \"address\": \"crew@example.org\"}"))));
        try (Cursor c = resolver.query(ContentUris.withAppendedId(Groups.CONTENT_URI, team), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Crew", c.getString(c.getColumnIndex(Groups.TITLE)));
            // The group's messaging address is kept in the notes column.
            assertEquals("crew@example.org", c.getString(c.getColumnIndex(Groups.NOTES)));
        }

        // A deleted record removes the row it names; one that names no row adds nothing.
        assertEquals(-1, sync(contacts, RawContact.createDeletedContact(-1, 5)));
        assertEquals(-1, sync(groups, Group.createDeletedGroup(-1, 9)));
        assertNull(contacts.lookupAddress(data));
    }

    @Test
    public void localChangesAreReportedDirtyUntilTheirFlagsAreCleared() throws Exception {
        long dora = sync(contacts, RawContact.valueOf(new JSONObject("{\"serverContactId\": 11, \"address\": \"dora@example.org\"}")));
        long erin = sync(contacts, RawContact.valueOf(new JSONObject("{\"serverContactId\": 12, \"address\": \"erin@example.org\"}")));
        long team = sync(groups, Group.valueOf(new JSONObject("{\"serverGroupId\": 13, \"name\": \"Team\", \"address\": \"team@example.org\"}")));
        Account account = new Account(ACCOUNT, "account_type");
        // Rows applied from server records start clean, so nothing is reported yet.
        assertTrue(contacts.getDirtyContacts(account).isEmpty());

        // The user edits Dora's address and the group's name, and deletes Erin.
        ContentValues address = new ContentValues();
        address.put(ContactsContract.Data.DATA3, "dora@example.net");
        // These edits go straight to the provider, not through a sync batch, which marks the rows
        // dirty. Deleting Erin this way leaves a row flagged as deleted, and getDirtyContacts
        // still reports it with server id 12.
        resolver.update(ContactsContract.Data.CONTENT_URI, address, "raw_contact_id = ? AND mimetype = ?",
                new String[] {String.valueOf(dora), ADDRESS_TYPE});
        ContentValues title = new ContentValues();
        title.put(Groups.TITLE, "Crew");
        resolver.update(ContentUris.withAppendedId(Groups.CONTENT_URI, team), title, null, null);
        resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, erin), null, null);

        List<IContact> dirty = contacts.getDirtyContacts(account);
        assertEquals(2, dirty.size());
        // The edited contact comes first and the deleted one second. Each keeps its server id,
        // which also survives a round trip through toJSONObject.
        IContact edited = dirty.get(0);
        assertEquals(dora, edited.getContactId());
        assertTrue(edited.isDirty());
        assertEquals("dora@example.net", edited.getAddress());
        assertEquals(11, RawContact.valueOf(edited.toJSONObject()).getServerContactId());
        assertTrue(dirty.get(1).isDeleted());
        assertEquals(12, dirty.get(1).getServerContactId());
        List<IContact> dirtyGroups = groups.getDirtyContacts(account);
        assertEquals(1, dirtyGroups.size());
        // Renaming the group makes only that group dirty, and the report carries the new name.
        assertEquals(team, dirtyGroups.get(0).getContactId());
        assertEquals("Crew", ((Group) dirtyGroups.get(0)).getGroupName());

        // Clearing the flags empties both dirty reports. The deleted contact's row is then gone,
        // so localId gives -1, while Dora's edited address stays.
        contacts.clearContactsSyncFlags(dirty);
        groups.clearContactsSyncFlags(dirtyGroups);
        assertTrue(contacts.getDirtyContacts(account).isEmpty());
        assertTrue(groups.getDirtyContacts(account).isEmpty());
        assertEquals(-1, localId(RawContacts.CONTENT_URI, 12));
        assertEquals("dora@example.net", contacts.lookupAddress(ContentUris.withAppendedId(RawContacts.CONTENT_URI, dora)
                .buildUpon().appendPath("data").build()));
    }
}
