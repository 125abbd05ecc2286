/*
 * Holds the state shared by the contact and group operation builders and the update helpers they
 * share. mValues is one reusable ContentValues that each method clears, fills and hands to a
 * builder. The subclasses supply the column names and the insert, update and delete builders.
 * updateDirtyFlag and updateServerId use those columns to queue updates through addUpdateOp.
 */
package com.zalvidor.messaging.msgcommon.provider.contacts.operations;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * This is an abstract class for performing operations on the Android Contacts Provider. 
 * Please sub class it with the various Contact Providers eg Raw Contacts, Data, Group etc
 * and provide implementations as required for these abstract methods.
 */
public abstract class Operations {
	protected final BatchOperation mBatchOperation;
	protected final Context mContext;
	/**
	 * A scratch buffer reused by every call, so each method must clear it before filling it.
	 */
	protected final ContentValues mValues = new ContentValues();
	protected long mContactId;
	protected boolean mIsNewContact;
	/**
	 * The batch position of this instance's insert, set only by the inserting constructors.
	 */
	protected int mBackReference;
	protected boolean mIsSyncOperation;
	protected boolean mIsYieldAllowed;

	/**
	 * Creates its own batch and leaves the sync and yield flags false, unlike the constructors
	 * that join a shared batch.
	 */
	public Operations(Context context) {
		mContext = context;
		mBatchOperation = new BatchOperation(context);
	}

	public Operations(Context context, boolean isSyncOperation, BatchOperation batchOperation) {
		mIsYieldAllowed = true;
		mIsSyncOperation = isSyncOperation;
		mContext = context;
		mBatchOperation = batchOperation;
	}

	public Operations(Context context, long contactId, boolean isSyncOperation, 
			BatchOperation batchOperation) {
		this(context, isSyncOperation, batchOperation);
		mIsNewContact = false;
		mContactId = contactId;
	}

	/**
	 * The current yield flag is used for this operation and then cleared, so later operations from
	 * this instance never allow a yield.
	 */
	protected void addUpdateOp(Uri uri) {
		ContentProviderOperation.Builder builder = newUpdateProviderOperation(uri, mIsSyncOperation, mIsYieldAllowed)
				.withValues(mValues);
		mIsYieldAllowed = false;
		mBatchOperation.add(builder.build());
	}

	public abstract Operations updateExistingContact(long contactId, boolean isSyncOperation,
			BatchOperation batchOperation);

	/**
	 * true writes 1 and false writes 0 to the subclass's dirty column at uri.
	 */
	public Operations updateDirtyFlag(boolean dirty, Uri uri) {
		int flag = dirty ? 1 : 0;
		mValues.clear();
		mValues.put(getDirtyColumn(), flag);
		addUpdateOp(uri);
		return this;
	}

	protected abstract String getDirtyColumn();

	public abstract Builder newInsertProviderOperation(
			Uri uri, boolean isSyncOperation, boolean isYieldAllowed);

	protected abstract String getServerIdColumn();

	public abstract Builder newUpdateProviderOperation(
			Uri uri, boolean isSyncOperation, boolean isYieldAllowed);

	/**
	 * With isSyncOperation true, the uri gains caller_is_syncadapter=true, so the provider treats
	 * the write as coming from a sync adapter. Otherwise the uri is returned unchanged.
	 */
	protected static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation) {
		if (isSyncOperation) {
			return uri.buildUpon()
					.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
		}
		return uri;
	}

	public abstract Builder newDeleteProviderOperation(
			Uri uri, boolean isSyncOperation, boolean isYieldAllowed);

	/**
	 * Writes serverId into the subclass's server-ID column at uri.
	 */
	public Operations updateServerId(long serverId, Uri uri) {
		mValues.clear();
		mValues.put(getServerIdColumn(), serverId);
		addUpdateOp(uri);
		return this;
	}

	public abstract Operations updateAddress(String serverAddress, Uri uri);
}
