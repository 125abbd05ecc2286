/*
 * Builds Contacts provider operations for the groups table and appends them to a shared
 * BatchOperation. createNewGroup runs the inserting constructor, which queues one group insert
 * from a Group and an account name. The other constructors bind to an existing group for later
 * updates. Each update method clears the shared mValues, refills it and returns this, so calls
 * chain onto the same batch.
 */
package com.zalvidor.messaging.msgcommon.provider.contacts.operations;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;

import com.zalvidor.messaging.msgcommon.provider.contacts.Group;

public class GroupOperations extends Operations {

	public GroupOperations(Context context) {
		super(context);
	}

	public GroupOperations(Context context, long contactId,
			boolean isSyncOperation, BatchOperation batchOperation) {
		super(context, contactId, isSyncOperation, batchOperation);
	}

	public GroupOperations(Context context, Group group,
			String accountName, boolean isSyncOperation,
			BatchOperation batchOperation) {
		// The yield flag is on from the base constructor and stays on after the insert below, so
		// the first update queued through this instance also allows a yield.
		super(context, isSyncOperation, batchOperation);

		// Remember the index of the insert operation for back references.
		mBackReference = mBatchOperation.size();
		mIsNewContact = true;

		mValues.put(Groups.SOURCE_ID, group.getServerContactId());
		mValues.put(Groups.ACCOUNT_TYPE, "account_type");
		mValues.put(Groups.ACCOUNT_NAME, accountName);
		// The value 1 marks the inserted group read-only in the provider.
		mValues.put(Groups.GROUP_IS_READ_ONLY, 1);

		// A null or empty name leaves TITLE unset instead of storing an empty string, and the same
		// holds for the address in NOTES.
		if (!TextUtils.isEmpty(group.getGroupName())) {
			mValues.put(Groups.TITLE, group.getGroupName());
		}
		if (!TextUtils.isEmpty(group.getAddress())) {
			mValues.put(Groups.NOTES, group.getAddress());
		}

		// The insert always allows a yield, whatever mIsYieldAllowed holds.
		ContentProviderOperation.Builder builder = newInsertProviderOperation(
				Groups.CONTENT_URI, mIsSyncOperation, true).withValues(mValues);
		mBatchOperation.add(builder.build());
	}

	/**
	 * Returns a fresh instance bound to contactId rather than reusing this one, so its values and
	 * flags start clean.
	 */
	@Override
	public GroupOperations updateExistingContact(long contactId,
			boolean isSyncOperation, BatchOperation batchOperation) {
		return new GroupOperations(mContext, contactId, isSyncOperation,
				batchOperation);
	}

	@Override
	protected String getDirtyColumn() {
		return Groups.DIRTY;
	}

	@Override
	public Builder newInsertProviderOperation(Uri uri, boolean isSyncOperation,
			boolean isYieldAllowed) {
		return ContentProviderOperation.newInsert(
				addCallerIsSyncAdapterParameter(uri, isSyncOperation))
				.withYieldAllowed(isYieldAllowed);
	}

	@Override
	protected String getServerIdColumn() {
		return Groups.SOURCE_ID;
	}

	@Override
	public Builder newUpdateProviderOperation(Uri uri, boolean isSyncOperation,
			boolean isYieldAllowed) {
		return ContentProviderOperation.newUpdate(
				addCallerIsSyncAdapterParameter(uri, isSyncOperation))
				.withYieldAllowed(isYieldAllowed);
	}

	@Override
	public Builder newDeleteProviderOperation(Uri uri, boolean isSyncOperation,
			boolean isYieldAllowed) {
		return ContentProviderOperation.newDelete(
				addCallerIsSyncAdapterParameter(uri, isSyncOperation))
				.withYieldAllowed(isYieldAllowed);
	}

	public static GroupOperations createNewGroup(Context context, Group group,
			String accountName, boolean isSyncOperation,
			BatchOperation batchOperation) {
		return new GroupOperations(context, group, accountName,
				isSyncOperation, batchOperation);
	}

	/**
	 * updateGroupName("", uri) clears mValues and queues nothing, while updateGroupName("Team",
	 * uri) queues one update that sets TITLE to Team at uri.
	 */
	public GroupOperations updateGroupName(String groupName, Uri uri) {
		mValues.clear();

		// Only update the group name if a non-empty one is given.
		if (!TextUtils.isEmpty(groupName)) {
			mValues.put(Groups.TITLE, groupName);
			addUpdateOp(uri);
		}

		return this;
	}

	/**
	 * The empty-input rule matches updateGroupName: only a non-empty address queues an update of
	 * NOTES.
	 */
	@Override
	public GroupOperations updateAddress(String serverAddress, Uri uri) {
		mValues.clear();

		if (!TextUtils.isEmpty(serverAddress)) {
			mValues.put(Groups.NOTES, serverAddress);
			addUpdateOp(uri);
		}
		return this;
	}
}
