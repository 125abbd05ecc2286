/*
 * Abstract base for keeping local contact-provider rows in step with server records, with
 * subclasses supplying the queries, column readers and operation builders. updateContact applies
 * one incoming server record: it resolves the local id, either given or looked up by server id,
 * then queues a delete, an update or an insert into the caller's BatchOperation. getDirtyContacts
 * reads the rows flagged for sync into IContact objects. clearContactsSyncFlags takes such a list,
 * queues a deletion or a dirty-flag reset for each entry, and executes its own batch. Each cursor
 * this class opens is closed in a finally block.
 */
package com.zalvidor.messaging.msgcommon.provider.contacts;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;

import com.zalvidor.messaging.msgcommon.provider.contacts.operations.BatchOperation;
import com.zalvidor.messaging.msgcommon.provider.contacts.operations.Operations;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ContactManager
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ContactManager.class);
    /**
     * String form of a true flag; subclasses compare column values read as strings against it and
     * build it into selections.
     */
    protected static final String TRUE_VALUE = "1";


    protected Context mContext;
    protected ContentResolver mContentResolver;

    public ContactManager(Context context)
    {
        mContext = context;
        mContentResolver = context.getContentResolver();
    }

    protected abstract IContact getContact(long contactId);

    protected abstract boolean isDeleted(Cursor cursor);

    /**
     * A local id of zero or more means the server id is also rewritten; otherwise the row is found
     * by server id and its server id is left alone. For example, local id -1 with server id 42
     * matching row 7 queues an update of row 7 with needServerUpdate false. A deleted record with
     * no local row queues nothing.
     */
    public void updateContact(IContact contact, BatchOperation batchOperation, String accountName)
    {
        boolean updateServerId = false;
        long contactId = contact.getContactId();
        if (contactId > -1)
        {
            updateServerId = true;
        }
        else
        {
            contactId = lookupContact(contact.getServerContactId());
        }

        if (contactId > -1)
        {
            if (contact.isDeleted())
            {
                deleteContact(contactId, batchOperation);
            }
            else
            {
                updateContact(contact, updateServerId, true, contactId, batchOperation);
            }
        }
        else
        {
            if (!contact.isDeleted())
            {
                addContact(accountName, contact, true, batchOperation);
            }
        }
    }

    /**
     * Reads only the first row, through the subclass's address column, and returns null when the
     * cursor is null or empty.
     */
    public String lookupAddress(Uri contactUri)
    {
        String address = null;

        Cursor cursor = getAddressQuery(contactUri);

        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                int columnIndex = cursor.getColumnIndex(getAddressColumn());
                address = cursor.getString(columnIndex);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return address;
    }

    /**
     * Deleted wins over dirty, and an entry that is neither is skipped. The batch is executed
     * before returning, unlike updateContact, which only queues.
     */
    public void clearContactsSyncFlags(List<IContact> dirtyContacts)
    {
        LOGGER.info("Clearing Sync-related Flags");

        BatchOperation batchOperation = new BatchOperation(mContext);
        for (IContact contact : dirtyContacts)
        {
            if (contact.isDeleted())
            {
                deleteContact(contact.getContactId(), batchOperation);
            }
            else if (contact.isDirty())
            {
                clearContactDirtyFlag(contact.getContactId(), batchOperation);
            }
        }

        batchOperation.execute();
    }

    protected void deleteContact(long contactId, BatchOperation batchOperation)
    {
        Uri contactUri = ContentUris.withAppendedId(getContentUri(), contactId);
        Operations operations = getOperations();
        batchOperation.add(operations.newDeleteProviderOperation(contactUri, true, true).build());
    }

    protected void clearContactDirtyFlag(long contactId, BatchOperation batchOperation)
    {
        Operations operations = getOperations();
        // Later calls go to the instance returned by updateExistingContact, which was given this
        // contact id and batch.
        operations = operations.updateExistingContact(contactId, true, batchOperation);

        Uri contactUri = ContentUris.withAppendedId(getContentUri(), contactId);
        operations.updateDirtyFlag(false, contactUri);
    }

    protected abstract void updateContact(IContact contact, boolean needServerUpdate, boolean piggyBack, long localId, BatchOperation batchOperation);

    protected abstract Operations getOperations();

    protected abstract Uri getContentUri();

    protected abstract void addContact(String account, IContact contact, boolean piggyBack, BatchOperation batchOps);

    protected abstract IContact createDeletedContact(long contactId, long serverContactId);

    protected abstract long getDirtyServerContactId(Cursor cursor);

    protected abstract Cursor queryDirtyContacts(Account acct);

    protected abstract Cursor getAddressQuery(Uri contactUri);

    protected abstract boolean isDirty(Cursor cursor);

    protected abstract String getAddressColumn();

    protected abstract long getDirtyContactId(Cursor cursor);

    protected abstract long getContactIdFromQuery(Cursor cursor);

    protected abstract Cursor lookupContactQuery(long serverContactId);

    /**
     * Returns -1 when the cursor is null or empty or the query throws. If several rows share the
     * server id, only the first one's id is used.
     */
    private long lookupContact(long serverContactId)
    {
        long contactId = -1;
        Cursor cursor = lookupContactQuery(serverContactId);

        try
        {
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    contactId = getContactIdFromQuery(cursor);
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.error("Couldn't get dirty contacts: ", e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return contactId;
    }

    public abstract List<IContact> getSilverContacts();

    public abstract Loader<Cursor> getSilverContactsCursorLoader();

    /**
     * The cursor from queryDirtyContacts is used without a null check before moveToNext, so
     * subclasses must return a cursor here.
     */
    public List<IContact> getDirtyContacts(Account acct)
    {
        List<IContact> dirtyContacts = new ArrayList<>();

        Cursor c = queryDirtyContacts(acct);

        try
        {
            while (c.moveToNext())
            {
                long contactId = getDirtyContactId(c);
                long serverContactId = getDirtyServerContactId(c);
                boolean dirty = isDirty(c);
                boolean deleted = isDeleted(c);
                LOGGER.info("Dirty Contact: " + contactId);

                IContact contact;
                // Deleted rows become placeholders from createDeletedContact without loading their
                // data; dirty rows are fully loaded with getContact; rows that are neither are
                // dropped.
                if (deleted)
                {
                    contact = createDeletedContact(contactId, serverContactId);
                    dirtyContacts.add(contact);
                }
                else if (dirty)
                {
                    contact = getContact(contactId);
                    dirtyContacts.add(contact);
                }
            }
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }

        return dirtyContacts;
    }

    public abstract String getContactName(Cursor cursor);

    public abstract String getAddressForContact(Cursor cursor);
}
