/*
 * Builds the insert and update operations for one raw contact and its data rows, and queues them
 * on a shared BatchOperation. createNewContact queues the raw contact insert and records its batch
 * position. The data rows added after that, such as name, group membership and address, point at
 * that insert through a back reference, since no row ID exists yet. An instance from
 * updateExistingContact instead writes mContactId into RAW_CONTACT_ID directly. Each method clears
 * mValues and queues at most one operation, then returns this for chaining.
 */
package com.zalvidor.messaging.msgcommon.provider.contacts.operations;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

public class RawContactOperations extends Operations {

	public RawContactOperations(Context context) {
		super(context);
	}

	public RawContactOperations(Context context, long contactId,
			boolean isSyncOperation, BatchOperation batchOperation) {
		super(context, contactId, isSyncOperation, batchOperation);
	}

	public RawContactOperations(Context context, long contactId,
			String accountName, boolean isSyncOperation,
			BatchOperation batchOperation) {
		super(context, isSyncOperation, batchOperation);

		// Remember the index of the insert operation for back references.
		mBackReference = mBatchOperation.size();
		mIsNewContact = true;

		// Here contactId is the server-side ID, stored as SOURCE_ID, not a provider row ID.
		mValues.put(RawContacts.SOURCE_ID, contactId);
		mValues.put(RawContacts.ACCOUNT_TYPE, "account_type");
		mValues.put(RawContacts.ACCOUNT_NAME, accountName);
		ContentProviderOperation.Builder builder = newInsertProviderOperation(
				RawContacts.CONTENT_URI, mIsSyncOperation, true).withValues(mValues);
		mBatchOperation.add(builder.build());
		// Yield is turned off after the insert, so the data rows that back-reference it get no
		// yield point between them and the insert.
		mIsYieldAllowed = false;

	}

	public static RawContactOperations createNewContact(Context context,
			long contactId, String accountName, boolean isSyncOperation,
			BatchOperation batchOperation) {
		return new RawContactOperations(context, contactId, accountName,
				isSyncOperation, batchOperation);
	}

	/**
	 * The new instance is not new-contact mode, so its data inserts carry contactId instead of a
	 * back reference.
	 */
	@Override
	public RawContactOperations updateExistingContact(long contactId,
			boolean isSyncOperation, BatchOperation batchOperation) {
		return new RawContactOperations(mContext, contactId, isSyncOperation,
				batchOperation);
	}

	/**
	 * groupId is the group's provider row ID, written as GROUP_ROW_ID in a new group-membership
	 * data row.
	 */
	public RawContactOperations addGroupMembership(long groupId) {
		mValues.clear();
		mValues.put(GroupMembership.GROUP_ROW_ID, groupId);
		mValues.put(
				GroupMembership.MIMETYPE,
				GroupMembership.CONTENT_ITEM_TYPE);
		addInsertOperation();
		return this;
	}

	@Override
	protected String getServerIdColumn() {
		return RawContacts.SOURCE_ID;
	}

	/**
	 * A full name wins: with "Ann Lee" only DISPLAY_NAME is written and the name parts are
	 * ignored. With an empty full name, each non-empty part is added. If all three are empty,
	 * nothing is queued.
	 */
	public RawContactOperations addName(String fullName, String firstName,
			String lastName) {
		mValues.clear();

		if (!TextUtils.isEmpty(fullName)) {
			mValues.put(StructuredName.DISPLAY_NAME, fullName);
			mValues.put(Data.MIMETYPE,
					StructuredName.CONTENT_ITEM_TYPE);
		} else {
			if (!TextUtils.isEmpty(firstName)) {
				mValues.put(StructuredName.GIVEN_NAME, firstName);
				mValues.put(Data.MIMETYPE,
						StructuredName.CONTENT_ITEM_TYPE);
			}
			if (!TextUtils.isEmpty(lastName)) {
				mValues.put(StructuredName.FAMILY_NAME, lastName);
				mValues.put(Data.MIMETYPE,
						StructuredName.CONTENT_ITEM_TYPE);
			}
		}

		if (mValues.size() > 0) {
			addInsertOperation();
		}

		return this;
	}

	/**
	 * Only the server values that differ from the local ones are written. For example, with an
	 * empty server full name, firstName "Ann" against server "Anna" and equal last names, one
	 * update sets GIVEN_NAME to Anna. TextUtils.equals counts two nulls as equal, so null against
	 * null writes nothing.
	 */
	public RawContactOperations updateName(Uri uri, String firstName,
			String lastName, String fullName, String firstNameFromServer,
			String lastNameFromServer, String fullNameFromServer) {
		mValues.clear();

		// Use the full name when the server gives one; otherwise update the
		// name parts separately.

		if (TextUtils.isEmpty(fullNameFromServer)) {

			// If the name has changed in anyway, then update it

			if (!TextUtils.equals(firstName, firstNameFromServer)) {
				mValues.put(StructuredName.GIVEN_NAME, firstNameFromServer);
			}
			if (!TextUtils.equals(lastName, lastNameFromServer)) {
				mValues.put(StructuredName.FAMILY_NAME, lastNameFromServer);
			}
		} else {
			if (!TextUtils.equals(fullName, fullNameFromServer)) {
				mValues.put(StructuredName.DISPLAY_NAME, fullNameFromServer);
			}
		}

		if (mValues.size() > 0) {
			addUpdateOp(uri);
		}

		return this;

	}

	@Override
	protected String getDirtyColumn() {
		return RawContacts.DIRTY;
	}

	public RawContactOperations addAvatar(String avatarUrl) {

		// Avatar loading is not implemented, so the buffer stays empty.
		byte[] avatarBuffer = null;
		if (avatarUrl != null) {
			if (avatarBuffer != null) {
				mValues.clear();
				setAvatarValues(avatarBuffer);
				addInsertOperation();
			}
		}
		return this;
	}

	public RawContactOperations updateAvatar(String avatarUrl, Uri uri) {
		// Avatar loading is not implemented, so the buffer stays empty.
		byte[] avatarBuffer = null;
		if (avatarUrl != null) {
			if (avatarBuffer != null) {
				mValues.clear();
				setAvatarValues(avatarBuffer);
				addUpdateOp(uri);
			}
		}
		return this;
	}

	/**
	 * Marks the row as photo data, with the image bytes in Photo.PHOTO.
	 */
	private void setAvatarValues(byte[] data) {
		mValues.put(Photo.PHOTO, data);
		mValues.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
	}

	/**
	 * Unlike the name methods, this queues an insert even when serverAddress is null or empty.
	 */
	public RawContactOperations addAddress(String serverAddress) {
		mValues.clear();
		setAddressValues(serverAddress);
		addInsertOperation();
		return this;
	}

	@Override
	public RawContactOperations updateAddress(String serverAddress, Uri uri) {
		mValues.clear();
		setAddressValues(serverAddress);
		addUpdateOp(uri);
		return this;
	}

	/**
	 * The address goes into DATA3 of a row with a custom MIME type, and DATA2 holds a fixed label.
	 */
	private void setAddressValues(String serverAddress) {
		mValues.put(Data.DATA2, "Silver address");
		mValues.put(Data.DATA3, serverAddress);
		mValues.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.zalvidor.messaging.address");
	}

	/**
	 * Links the data row to its raw contact in one of two ways. For example, if the batch held 3
	 * operations when createNewContact ran, the raw contact insert sits at index 3. Each data
	 * row's RAW_CONTACT_ID is then filled from that insert's result when the batch is applied.
	 */
	private void addInsertOperation() {
		if (!mIsNewContact) {
			mValues.put(ContactsContract.Data.RAW_CONTACT_ID, mContactId);
		}
		ContentProviderOperation.Builder builder = newInsertProviderOperation(
				ContactsContract.Data.CONTENT_URI, mIsSyncOperation, mIsYieldAllowed);
		builder.withValues(mValues);
		if (mIsNewContact) {
			builder.withValueBackReference(
					ContactsContract.Data.RAW_CONTACT_ID, mBackReference);
		}
		// For a new contact the constructor already cleared the yield flag, so none of its data
		// inserts allow a yield.
		mIsYieldAllowed = false;
		mBatchOperation.add(builder.build());
	}

	/**
	 * The insert, update and delete builders each add the sync-adapter flag when needed and set
	 * the given yield flag.
	 */
	@Override
	public Builder newInsertProviderOperation(Uri uri, boolean isSyncOperation,
			boolean isYieldAllowed) {
		return ContentProviderOperation.newInsert(
				addCallerIsSyncAdapterParameter(uri, isSyncOperation))
				.withYieldAllowed(isYieldAllowed);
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
}
