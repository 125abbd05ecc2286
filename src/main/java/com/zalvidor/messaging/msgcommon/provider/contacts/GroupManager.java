/*
 * ContactManager for the platform contacts provider's Groups table. A group's name is kept in
 * TITLE, its address in NOTES and its server id in SOURCE_ID, restricted to a literal account
 * type. Nested holder classes pair a URI with its projection, selection and column indexes, and
 * each cursor reader must use the index constants of the query that produced its cursor. Dirty
 * groups are found through a sync-adapter URI for one account name and loaded through
 * GroupDataQuery into Group objects. Writes are queued through GroupOperations into the caller's
 * batch.
 */
package com.zalvidor.messaging.msgcommon.provider.contacts;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;

import com.zalvidor.messaging.msgcommon.provider.contacts.operations.BatchOperation;
import com.zalvidor.messaging.msgcommon.provider.contacts.operations.GroupOperations;
import com.zalvidor.messaging.msgcommon.provider.contacts.operations.Operations;

import java.util.ArrayList;
import java.util.List;

public class GroupManager extends ContactManager
{
    /**
     * Deleted and dirty contacts
     */
    private static final class DirtyGroupsQuery
    {
        /**
         * Matches rows whose DIRTY is 1 for the literal account type and the account name bound as
         * the single argument. Deleted groups appear only when they are also dirty.
         */
        public static final String SELECTION = Groups.DIRTY + "=" + TRUE_VALUE + " AND " + "account_type='account_type'" + " AND " + Groups.ACCOUNT_NAME + "=?";
        /**
         * Indexes follow PROJECTION order; VERSION is fetched but has no index constant and is
         * never read.
         */
        public static final int COLUMN_GROUP_ID = 0;
        public static final int COLUMN_SERVER_ID = 1;
        public static final int COLUMN_DIRTY = 2;
        public static final int COLUMN_DELETED = 3;

        /**
         * Read through the column index constants of this class.
         */
        private static final String[] PROJECTION = {Groups._ID, Groups.SOURCE_ID, Groups.DIRTY, Groups.DELETED, Groups.VERSION};

        public static final Uri CONTENT_URI = Groups.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }

    private static final class GroupIdQuery
    {
        public static final Uri CONTENT_URI = Groups.CONTENT_URI;
        private static final String[] PROJECTION = {Groups._ID};

        public static final int COLUMN_GROUP_ID = 0;

        /**
         * Finds the local _id of the group whose SOURCE_ID equals the server id given as the
         * argument.
         */
        public static final String SELECTION = "account_type='account_type'" + " AND " + Groups.SOURCE_ID + "=?";
    }

    private static final class AllSilverGroupsQuery
    {
        public static final Uri CONTENT_URI = Groups.CONTENT_URI;

        /**
         * Has no projection, so all columns come back; readers look columns up by name instead of
         * by index.
         */
        public static final String SELECTION = "account_type='account_type'";
    }

    private static final class GroupDataQuery
    {
        public static final Uri CONTENT_URI = ContactsContract.Groups.CONTENT_URI;
        private static final String[] PROJECTION = {ContactsContract.Groups._ID, Groups.SOURCE_ID, Groups.TITLE, Groups.NOTES};

        public static final int COLUMN_ID = 0;
        public static final int COLUMN_SERVER_ID = 1;
        public static final int COLUMN_NAME = 2;
        public static final int COLUMN_ADDRESS = 3;

        /**
         * Selects by local _id, so at most one row matches.
         */
        public static final String SELECTION = ContactsContract.Groups._ID + "=?";
    }

    public GroupManager(Context context)
    {
        super(context);
    }

    @Override
    protected Cursor queryDirtyContacts(Account acct)
    {
        return mContentResolver.query(DirtyGroupsQuery.CONTENT_URI, DirtyGroupsQuery.PROJECTION,
                DirtyGroupsQuery.SELECTION, new String[]{acct.name}, null);
    }

    @Override
    protected long getDirtyContactId(Cursor cursor)
    {
        return cursor.getLong(DirtyGroupsQuery.COLUMN_GROUP_ID);
    }

    protected long getDirtyServerContactId(Cursor cursor)
    {
        // A null SOURCE_ID, meaning no server id yet, is reported as -1.
        return cursor.isNull(DirtyGroupsQuery.COLUMN_SERVER_ID) ? -1 : cursor.getLong(DirtyGroupsQuery.COLUMN_SERVER_ID);
    }

    protected boolean isDirty(Cursor cursor)
    {
        // The value is compared as the string "1", so any other value, including null, counts as
        // false.
        return TRUE_VALUE.equals(cursor.getString(DirtyGroupsQuery.COLUMN_DIRTY));
    }

    protected boolean isDeleted(Cursor cursor)
    {
        return TRUE_VALUE.equals(cursor.getString(DirtyGroupsQuery.COLUMN_DELETED));
    }

    protected Group createDeletedContact(long contactId, long serverContactId)
    {
        return Group.createDeletedGroup(contactId, serverContactId);
    }

    protected Group getContact(long contactId)
    {
        return getGroup(contactId);
    }

    private Group getGroup(long groupId)
    {
        Cursor c =
                mContentResolver.query(GroupDataQuery.CONTENT_URI, GroupDataQuery.PROJECTION, GroupDataQuery.SELECTION,
                        new String[]{String.valueOf(groupId)}, null);

        // Only a dirty group is read back here (getDirtyContacts), under its own id.
        Group.GroupBuilder builder = new Group.GroupBuilder().setGroupId(groupId).setDirty(true);

        setGroupData(c, builder);

        return builder.createGroup();
    }

    /**
     * Defaults are set first so a query with no rows yields server id -1, not deleted, with null
     * name and address. Each row overwrites name and address, but the server id only when
     * SOURCE_ID is present. The cursor is closed here, so the caller must not reuse it.
     */
    private void setGroupData(Cursor c, Group.GroupBuilder builder)
    {
        builder.setServerGroupId(-1);
        builder.setDeleted(false);

        try
        {
            long tempServerId;
            while (c.moveToNext())
            {
                builder.setGroupName(c.getString(GroupDataQuery.COLUMN_NAME));
                builder.setAddress(c.getString(GroupDataQuery.COLUMN_ADDRESS));

                tempServerId = c.isNull(GroupDataQuery.COLUMN_SERVER_ID) ? -1
                        : c.getLong(GroupDataQuery.COLUMN_SERVER_ID);
                if (tempServerId > -1)
                {
                    builder.setServerGroupId(tempServerId);
                }
            }
        }
        finally
        {
            c.close();
        }
    }

    protected void addContact(String account, IContact contact, boolean piggyBack, BatchOperation batchOps)
    {
        // The contact is cast to Group, so a different IContact type throws ClassCastException.
        GroupOperations.createNewGroup(mContext, (Group) contact, account, piggyBack, batchOps);
    }

    /**
     * Name and address of the local group row are rewritten from the passed contact. Nothing is
     * queued when the query returns null.
     */
    public void updateContact(IContact contact, boolean needServerUpdate, boolean piggyBack, long localId, BatchOperation batchOperation)
    {
        Cursor c =
                mContentResolver.query(GroupDataQuery.CONTENT_URI, GroupDataQuery.PROJECTION, GroupDataQuery.SELECTION,
                        new String[]{String.valueOf(localId)}, null);

        if (c != null)
        {
            // The operations object is bound to localId and the batch once, then reused for each
            // row's updates.
            GroupOperations groupOp = new GroupOperations(mContext).updateExistingContact(localId, piggyBack, batchOperation);

            Group group = (Group) contact;
            Uri update;
            long id;

            try
            {
                while (c.moveToNext())
                {
                    id = c.getLong(GroupDataQuery.COLUMN_ID);
                    update = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, id);

                    // Name and address are written on the URI built from the row's own _id.
                    groupOp.updateGroupName(group.getGroupName(), update).updateAddress(group.getAddress(), update);
                }
            }
            finally
            {
                c.close();
            }

            // updateContact in the base class passes true only when the incoming record already
            // carried a local id.
            if (needServerUpdate)
            {
                Uri groupUri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, localId);
                groupOp.updateServerId(contact.getServerContactId(), groupUri);
            }
        }
    }

    protected Cursor getAddressQuery(Uri contact)
    {
        // All columns of the given group URI are returned; lookupAddress then reads NOTES from the
        // first row.
        return mContentResolver.query(contact, null, null, null, null);
    }

    protected String getAddressColumn()
    {
        return Groups.NOTES;
    }

    /**
     * Look for a contact by server id
     */
    protected Cursor lookupContactQuery(long serverContactId)
    {
        return mContentResolver.query(GroupIdQuery.CONTENT_URI, GroupIdQuery.PROJECTION,
                GroupIdQuery.SELECTION, new String[]{String.valueOf(serverContactId)}, null);
    }

    /**
     * Reads the single _id column that GroupIdQuery projects.
     */
    protected long getContactIdFromQuery(Cursor cursor)
    {
        return cursor.getLong(GroupIdQuery.COLUMN_GROUP_ID);
    }

    protected Uri getContentUri()
    {
        return Groups.CONTENT_URI;
    }

    protected Operations getOperations()
    {
        return new GroupOperations(mContext);
    }

    /**
     * Each Group carries only its address from NOTES, with every other field at builder defaults.
     * A null cursor gives an empty list.
     */
    public List<IContact> getSilverContacts()
    {
        List<IContact> silverContacts = new ArrayList<>();

        Cursor cursor = mContentResolver.query(AllSilverGroupsQuery.CONTENT_URI, null, AllSilverGroupsQuery.SELECTION, null, null);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                String address = cursor.getString(cursor.getColumnIndex(getAddressColumn()));

                Group group = new Group.GroupBuilder()
                    .setAddress(address)
                    .createGroup();

                silverContacts.add(group);
            }
            cursor.close();
        }

        return silverContacts;
    }

    /**
     * Uses the same URI and selection as getSilverContacts. getContactName and
     * getAddressForContact read this loader's rows by column name, which works because all columns
     * are returned.
     */
    public Loader<Cursor> getSilverContactsCursorLoader()
    {
        return new CursorLoader(mContext, AllSilverGroupsQuery.CONTENT_URI, null,
                AllSilverGroupsQuery.SELECTION, null, null);
    }

    public String getContactName(Cursor cursor)
    {
        return cursor.getString(cursor.getColumnIndex(Groups.TITLE));
    }

    @Override
    public String getAddressForContact(Cursor cursor)
    {
        return cursor.getString(cursor.getColumnIndex(getAddressColumn()));
    }
}
