package com.zalvidor.messaging.msgcommon.provider.contacts;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.RawContacts;

import com.zalvidor.messaging.msgcommon.provider.contacts.RawContact.RawContactBuilder;
import com.zalvidor.messaging.msgcommon.provider.contacts.operations.BatchOperation;
import com.zalvidor.messaging.msgcommon.provider.contacts.operations.Operations;
import com.zalvidor.messaging.msgcommon.provider.contacts.operations.RawContactOperations;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages all the modifications on raw contacts.
 */
public class RawContactManager extends ContactManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(RawContactManager.class);

    /**
     * Begins with a closing quote so it ends the quoted literal before it. Example: ACCOUNT_TYPE +
     * "='" + value + AND + SOURCE_ID + "=?" gives "account_type='value' AND sourceid=?".
     */
    public static final String AND = "' AND ";

    /**
     * @param context Mandatory to access the Content provider
     */
    public RawContactManager(Context context) {
        super(context);
    }

    /**
     * Set the account contact visibilities.
     * This implementation inserts a settings row making ungrouped contacts visible.
     *
     * @param account : is the account to be used
     */
    public void setAccountContactsVisible(Account account) {
        // Each call inserts a new Settings row. UNGROUPED_VISIBLE 1 makes the account's contacts
        // that belong to no group visible. account must be non-null.
        ContentValues values = new ContentValues();
        values.put(RawContacts.ACCOUNT_NAME, account.name);
        values.put(RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_TYPE);
        values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, 1);
        mContext.getContentResolver().insert(ContactsContract.Settings.CONTENT_URI, values);
    }

    @Override
    protected Cursor queryDirtyContacts(Account account) {
        // account.name fills the only ? in SELECTION. Column indexes used by the getters below
        // follow DirtyContactsQuery.PROJECTION.
        return mContentResolver.query(DirtyContactsQuery.CONTENT_URI, DirtyContactsQuery.PROJECTION,
            DirtyContactsQuery.SELECTION, new String[] { account.name }, null);
    }

    /* (non-Javadoc)
     * @see com.zalvidor.messaging.msgcommon.provider.contacts.ContactManager#getDirtyContactId(android.database.Cursor)
     */
    @Override
    protected long getDirtyContactId(Cursor cursor) {
        return cursor.getLong(DirtyContactsQuery.COLUMN_RAW_CONTACT_ID);
    }

    /* (non-Javadoc)
     * @see com.zalvidor.messaging.msgcommon.provider.contacts.ContactManager#getDirtyServerContactId(android.database.Cursor)
     */
    @Override
    protected long getDirtyServerContactId(Cursor cursor) {
        return cursor.isNull(DirtyContactsQuery.COLUMN_SERVER_ID) ? -1 : cursor.getLong(DirtyContactsQuery.COLUMN_SERVER_ID);
    }

    /* (non-Javadoc)
     * @see com.zalvidor.messaging.msgcommon.provider.contacts.ContactManager#isDirty(android.database.Cursor)
     */
    @Override
    protected boolean isDirty(Cursor cursor) {
        // The column is read as a string and compared with "1". Null or any other value counts as
        // false.
        return "1".equals(cursor.getString(DirtyContactsQuery.COLUMN_DIRTY));
    }

    /* (non-Javadoc)
     * @see com.zalvidor.messaging.msgcommon.provider.contacts.ContactManager#isDeleted(android.database.Cursor)
     */
    @Override
    protected boolean isDeleted(Cursor cursor) {
        return "1".equals(cursor.getString(DirtyContactsQuery.COLUMN_DELETED));
    }

    /* (non-Javadoc)
     * @see com.zalvidor.messaging.msgcommon.provider.contacts.ContactManager#createDeletedContact(long, long)
     */
    @Override
    protected RawContact createDeletedContact(long rawContactId, long serverId) {
        return RawContact.createDeletedContact(rawContactId, serverId);
    }

    /* (non-Javadoc)
     * @see com.zalvidor.messaging.msgcommon.provider.contacts.ContactManager#getContact(long)
     */
    @Override
    protected RawContact getContact(long rawContactId) {
        return getRawContact(rawContactId);
    }

    /**
     * Returns a raw contact based on its content provider ID.
     *
     * @param rawContactId Content provider raw contact ID
     *
     * @return RawContact built from the data rows found for the raw contact
     */
    private RawContact getRawContact(long rawContactId) {

        // Pull the name and address data rows of the raw contact.
        Cursor c = mContentResolver.query(RawContactDataQuery.CONTENT_URI,
            RawContactDataQuery.PROJECTION, RawContactDataQuery.SELECTION,
            new String[] { String.valueOf(rawContactId) }, null);

        // Only a dirty raw contact is read back here (getDirtyContacts), under its own id.
        RawContactBuilder rawContactBuilder = new RawContactBuilder().setRawContactId(rawContactId).setDirty(true);
        setRawContactData(c, rawContactBuilder);

        return rawContactBuilder.createRawContact();
    }

    /**
     * Server id starts at -1 and is replaced by the SOURCE_ID of any row where it is above -1.
     * Deleted is reset to false. Name rows set the three names, address rows set the address from
     * DATA3, and all other mime types are skipped. When several rows share a type, the last one
     * wins. The contact id and avatar are never set here. c must be non-null; it is always closed.
     */
    private void setRawContactData(Cursor c, RawContactBuilder rawContactBuilder) {
        String mimeType;
        rawContactBuilder.setServerContactId(-1);
        rawContactBuilder.setDeleted(false);
        try {
            while (c.moveToNext()) {
                mimeType = c.getString(RawContactDataQuery.COLUMN_MIMETYPE);

                long tempServerId = c.isNull(RawContactDataQuery.COLUMN_SERVER_ID) ? -1
                    : c.getLong(RawContactDataQuery.COLUMN_SERVER_ID);
                if (tempServerId > -1) {
                    rawContactBuilder.setServerContactId(tempServerId);
                }

                if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                    rawContactBuilder.setLastName(c.getString(RawContactDataQuery.COLUMN_FAMILY_NAME));
                    rawContactBuilder.setFirstName(c.getString(RawContactDataQuery.COLUMN_GIVEN_NAME));
                    rawContactBuilder.setFullName(c.getString(RawContactDataQuery.COLUMN_FULL_NAME));

                } else if (mimeType.equals(SilverAccountQuery.MIME_SILVER)) {
                    rawContactBuilder.setAddress(c.getString(RawContactDataQuery.COLUMN_ADDRESS));
                }
            } // End while moveToNext

        } finally {
            c.close();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addContact(String accountName, IContact contact, boolean inSync, BatchOperation batchOperation) {
        // contact must be a RawContact; any other IContact throws ClassCastException.
        RawContact rawContact = (RawContact) contact;
        createNewContact(accountName, rawContact, inSync, batchOperation);
    }

    /**
     * Queues the new raw contact with its server id, then name, address and avatar rows, into
     * batchOperation. The operations object is returned so callers can chain more rows, as
     * addContactAndAssignToGroup does.
     */
    private RawContactOperations createNewContact(String accountName, RawContact rawContact, boolean inSync,
        BatchOperation batchOperation) {
        RawContactOperations contactOp = RawContactOperations.createNewContact(mContext,
            rawContact.getServerContactId(), accountName, inSync, batchOperation);
        contactOp.addName(rawContact.getFullName(), rawContact.getFirstName(), rawContact.getLastName())
                .addAddress(rawContact.getAddress()).addAvatar(rawContact.getAvatarUrl());
        return contactOp;
    }

    /**
     * Add a new contact and assign to specified group.
     *
     * @param accountName the account being synced
     * @param rawContact the contact to add
     * @param groupId the group id
     * @param inSync passed on to the contact operations
     * @param batchOperation
     */
    public void addContactAndAssignToGroup(String accountName, RawContact rawContact, long groupId, boolean inSync,
        BatchOperation batchOperation) {
        createNewContact(accountName, rawContact, inSync, batchOperation).addGroupMembership(groupId);
    }

    /**
     * Modifies a contact that already exists in the address-book.
     * <p>
     * Updates the existing name, address and avatar rows and adds the address and avatar
     * when they are missing.
     *
     * @param contact New data for contact
     * @param updateServerId if <code>true</code> the server ID of the raw contact is updated
     * @param inSync
     */
    @Override
    public void updateContact(IContact contact, boolean updateServerId, boolean inSync, long rawContactId, BatchOperation batchOperation) {
        // Same cast rule as addContact: contact must be a RawContact.
        RawContact rawContact = (RawContact) contact;
        boolean existingAddress = false;
        boolean existingAvatar = false;

        // keep track of whether we have an address or avatar
        // Get all details available for a contact
        Cursor c = mContentResolver.query(RawContactDataQuery.CONTENT_URI, RawContactDataQuery.PROJECTION,
            RawContactDataQuery.SELECTION, new String[] { String.valueOf(rawContactId) }, null);

        // With a null cursor nothing is queued, including the server id update.
        if (c != null) {
            RawContactOperations contactOp = new RawContactOperations(mContext).updateExistingContact(rawContactId,
                inSync, batchOperation);

            try {
                // One update is queued per existing data row. existingAddress and existingAvatar
                // record which kinds were present, so the missing ones are added afterwards
                // instead of updated. Several address rows would each get the same new address.
                while (c.moveToNext()) {
                    long id = c.getLong(RawContactDataQuery.COLUMN_ID);

                    String mimeType = c.getString(RawContactDataQuery.COLUMN_MIMETYPE);
                    // Create a Uri pointing to the contact to update. ContactsContract.Data
                    // allows access to all data type including contact name.
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);

                    switch (mimeType) {

                        case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                            // Passes the row's current given, family and display names (DATA2,
                            // DATA3, DATA1) together with the new ones.
                            contactOp.updateName(uri, c.getString(RawContactDataQuery.COLUMN_GIVEN_NAME),
                                c.getString(RawContactDataQuery.COLUMN_FAMILY_NAME),
                                c.getString(RawContactDataQuery.COLUMN_FULL_NAME), rawContact.getFirstName(),
                                rawContact.getLastName(), rawContact.getFullName());
                            break;

                        case SilverAccountQuery.MIME_SILVER:
                            existingAddress = true;
                            contactOp.updateAddress(rawContact.getAddress(), uri);
                            break;

                        case Photo.CONTENT_ITEM_TYPE:
                            existingAvatar = true;
                            contactOp.updateAvatar(rawContact.getAvatarUrl(), uri);
                            break;

                        // Data rows of other mime types are logged and left unchanged.
                        default:
                            LOGGER.error("Not supported type");
                            break;
                    }
                } // End while moveToNext
            } finally {
                c.close();
            }

            // Runs only after the loop has seen every row, so a row is added only when none
            // exists. This avoids a duplicate next to an existing one.
            if (!existingAddress) {
                contactOp.addAddress(rawContact.getAddress());
            }

            if (!existingAvatar) {
                contactOp.addAvatar(rawContact.getAvatarUrl());
            }

            // Update the server ID (if applicable)
            if (updateServerId) {
                // The server id lives on the raw contact row itself, not on a data row, hence the
                // RawContacts URI.
                Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId);
                contactOp.updateServerId(rawContact.getServerContactId(), uri);
            }
        }
    }

    @Override
    protected Cursor getAddressQuery(Uri contactUri) {
            // Filters the rows under contactUri by the address mime type given in
            // ADDRESS_SELECTION_ARGS.
            return mContentResolver.query(contactUri, SilverAccountQuery.ADDRESS_PROJECTION,
            SilverAccountQuery.ADDRESS_SELECTION, SilverAccountQuery.ADDRESS_SELECTION_ARGS, null);
    }

    /* (non-Javadoc)
     * @see com.zalvidor.messaging.msgcommon.provider.contacts.ContactManager#getAddressColumn()
     */
    @Override
    protected String getAddressColumn() {
        return SilverAccountQuery.DATA_DETAIL;
    }

    /* (non-Javadoc)
     * @see com.zalvidor.messaging.msgcommon.provider.contacts.ContactManager#lookupContactQuery(long)
     */
    @Override
    protected Cursor lookupContactQuery(long serverContactId) {
        return mContentResolver.query(RawContactIdQuery.CONTENT_URI, RawContactIdQuery.PROJECTION,
            RawContactIdQuery.SELECTION, new String[] { String.valueOf(serverContactId) }, null);
    }

    /* (non-Javadoc)
     * @see com.zalvidor.messaging.msgcommon.provider.contacts.ContactManager#getContactIdFromQuery(android.database.Cursor)
     */
    @Override
    protected long getContactIdFromQuery(Cursor cursor) {
        return cursor.getLong(RawContactIdQuery.COLUMN_RAW_CONTACT_ID);
    }

    /* (non-Javadoc)
     * @see com.zalvidor.messaging.msgcommon.provider.contacts.ContactManager#getContentUri()
     */
    @Override
    protected Uri getContentUri() {
        return RawContacts.CONTENT_URI;
    }

    /* (non-Javadoc)
     * @see com.zalvidor.messaging.msgcommon.provider.contacts.ContactManager#getOperations()
     */
    @Override
    protected Operations getOperations() {
        return new RawContactOperations(mContext);
    }

    /* (non-Javadoc)
     * @see com.zalvidor.messaging.msgcommon.provider.contacts.ContactManager#getSilverContacts()
     */
    @Override
    public List<IContact> getSilverContacts() {
        // One contact per raw contact row of the account type, in cursor order. Each contact holds
        // only its address; all other fields keep the builder defaults. Each row runs one more
        // query in getAddressForContact.
        List<IContact> contacts = new ArrayList<>();
        Cursor silverContactsCursor = mContentResolver.query(AllSilverRawContactsQuery.CONTENT_URI, null,
            AllSilverRawContactsQuery.SELECTION, null, null);
        if (silverContactsCursor != null) {
            while (silverContactsCursor.moveToNext()) {
                RawContact rawContact = new RawContactBuilder().setAddress(getAddressForContact(silverContactsCursor))
                    .createRawContact();
                if (rawContact != null) {
                    contacts.add(rawContact);
                } else {
                    LOGGER.debug("Raw contact is null. Not added to list.");
                }
            }
            silverContactsCursor.close();
        }
        return contacts;
    }

    /* (non-Javadoc)
     * @see com.zalvidor.messaging.msgcommon.provider.contacts.ContactManager#getSilverContactsCursorLoader()
     */
    @Override
    public Loader<Cursor> getSilverContactsCursorLoader() {
        return new CursorLoader(mContext, AllSilverRawContactsQuery.CONTENT_URI, null,
            AllSilverRawContactsQuery.SELECTION, null, null);
    }

    /* (non-Javadoc)
     * @see com.zalvidor.messaging.msgcommon.provider.contacts.ContactManager#getContactName(android.database.Cursor)
     */
    @Override
    public String getContactName(Cursor cursor) {
        // cursor must include DISPLAY_NAME_PRIMARY; the null projection of
        // AllSilverRawContactsQuery returns all columns.
        return cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));
    }

    /* (non-Javadoc)
     * @see com.zalvidor.messaging.msgcommon.provider.contacts.ContactManager#getAddressForContact(android.database.Cursor)
     */
    @Override
    public String getAddressForContact(Cursor cursor) {
        // Looks up by the aggregate CONTACT_ID, so the address may come from any raw contact
        // joined into that contact. Only the first matching row is used. Returns null when there
        // is no row or the cursor is null.
        String address = null;
        long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
        Cursor dataCursor = mContentResolver.query(SilverAccountQuery.CONTENT_URI,
            SilverAccountQuery.ADDRESS_PROJECTION, SilverAccountQuery.SELECTION,
            new String[] { Long.toString(contactId) }, null);
        if (dataCursor != null) {
            if (dataCursor.moveToFirst()) {
                address = dataCursor.getString(dataCursor.getColumnIndex(SilverAccountQuery.DATA_DETAIL));
            }
            dataCursor.close();
        }
        return address;
    }

    /**
     * Query looking up a raw contact ID by its server ID.
     */
    private static final class RawContactIdQuery {
        private RawContactIdQuery() {
        }

        public static final Uri CONTENT_URI = RawContacts.CONTENT_URI;
        private static final String[] PROJECTION = { RawContacts._ID };

        public static final int COLUMN_RAW_CONTACT_ID = 0;

        /**
         * SOURCE_ID holds the server contact id, passed in as its decimal string.
         */
        public static final String SELECTION = RawContacts.ACCOUNT_TYPE + "='" + RawContacts.ACCOUNT_TYPE + AND
            + RawContacts.SOURCE_ID + "=?";
    }

    /**
     * Query listing the dirty raw contacts of an account.
     */
    private static final class DirtyContactsQuery {
        private DirtyContactsQuery() {
        }

        /**
         * CALLER_IS_SYNCADAPTER=true marks these queries as coming from a sync adapter.
         */
        public static final Uri CONTENT_URI = RawContacts.CONTENT_URI.buildUpon()
            .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();

        private static final String[] PROJECTION = { RawContacts._ID, RawContacts.SOURCE_ID, RawContacts.DIRTY,
            RawContacts.DELETED };

        /**
         * Indexes match PROJECTION order; change both together.
         */
        public static final int COLUMN_RAW_CONTACT_ID = 0;
        public static final int COLUMN_SERVER_ID = 1;
        public static final int COLUMN_DIRTY = 2;
        public static final int COLUMN_DELETED = 3;

        public static final String SELECTION = RawContacts.DIRTY + "=1 AND " + RawContacts.ACCOUNT_TYPE + "='"
            + RawContacts.ACCOUNT_TYPE + AND + RawContacts.ACCOUNT_NAME + "=?";
    }

    /**
     * Queries on the address data rows.
     */
    public static final class SilverAccountQuery {
        private SilverAccountQuery() {
        }

        public static final Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;

        /** MIME type supported */
        public static final String MIME_SILVER = "vnd.android.cursor.item/vnd.zalvidor.messaging.address";

        private static final String[] ADDRESS_SELECTION_ARGS = { MIME_SILVER };
        private static final String[] ADDRESS_PROJECTION = { ContactsContract.Data.DATA3,
            ContactsContract.Data.MIMETYPE };

        public static final String ADDRESS_SELECTION = ContactsContract.Data.MIMETYPE + " = ?";

        /**
         * The mime type is written into the SQL text, so the only argument is the contact id.
         * ADDRESS_SELECTION instead binds the mime type through ADDRESS_SELECTION_ARGS.
         */
        public static final String SELECTION = ContactsContract.Data.MIMETYPE + "='" + MIME_SILVER + "'"
                + " AND " + ContactsContract.Data.CONTACT_ID + "=?";
        public static final String DATA_DETAIL = ContactsContract.Data.DATA3;

        public static final String DATA_SUMMARY = ContactsContract.Data.DATA2;
    }

    /**
     * Query listing all raw contacts of the account type.
     */
    private static final class AllSilverRawContactsQuery {
        private AllSilverRawContactsQuery() {
        }

        public static final String SELECTION = RawContacts.ACCOUNT_TYPE + "='" + RawContacts.ACCOUNT_TYPE + "'";
        public static final Uri CONTENT_URI = RawContacts.CONTENT_URI;
    }

    /**
     * Query listing the data rows of a raw contact.
     */
    private static final class RawContactDataQuery {
        private RawContactDataQuery() {
        }

        public static final Uri CONTENT_URI = ContactsContract.Data.CONTENT_URI;

        /**
         * The COLUMN_ constants below are positions in this array: _ID 0, SOURCE_ID 1, MIMETYPE 2,
         * DATA1 3, DATA2 4, DATA3 5, DATA15 6, SYNC1 7. Reordering it needs the same change there.
         */
        private static final String[] PROJECTION = { ContactsContract.Data._ID, RawContacts.SOURCE_ID,
            ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
            ContactsContract.Data.DATA3, ContactsContract.Data.DATA15, ContactsContract.Data.SYNC1 };

        public static final int COLUMN_ID = 0;
        public static final int COLUMN_SERVER_ID = 1;
        public static final int COLUMN_MIMETYPE = 2;

        public static final int COLUMN_DATA1 = 3;
        /**
         * The alias names hold only for matching mime types. For name rows DATA1 is the full name,
         * DATA2 the given name and DATA3 the family name; address rows keep the address in DATA3.
         */
        public static final int COLUMN_FULL_NAME = COLUMN_DATA1;

        public static final int COLUMN_DATA15 = 6;
        public static final int COLUMN_AVATAR_IMAGE = COLUMN_DATA15;

        public static final int COLUMN_DATA2 = 4;
        public static final int COLUMN_GIVEN_NAME = COLUMN_DATA2;

        public static final int COLUMN_DATA3 = 5;
        public static final int COLUMN_FAMILY_NAME = COLUMN_DATA3;
        public static final int COLUMN_ADDRESS = COLUMN_DATA3;

        public static final int COLUMN_SYNC1 = 7;
        public static final int COLUMN_SYNC_DIRTY = COLUMN_SYNC1;

        /** Internal SELECTION attribute */
        public static final String SELECTION = ContactsContract.Data.RAW_CONTACT_ID + "=?";
    }

}
