/*
 * Shows the one individual whose uns_id equals the given address's messaging uns_id, ignoring any
 * search text and applying no sort order. The title is the name resolved from the address's user
 * name, with domain exclusion turned off.
 */
package com.zalvidor.messaging.ui.contacts.types;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.helper.MsiAddressHelper;
import com.zalvidor.cs.internal.mgm.Mgm;
import com.zalvidor.cs.internal.mgm.MgmContract;

public class SingleContactType extends BaseContactsType {
	private final MsiAddress mMsiAddress;

	/**
	 * The address must be non-null, because the title and the bind value both dereference it.
	 */
	public SingleContactType(MsiAddress msiAddress) {
		mMsiAddress = msiAddress;
	}

	public static final String CONTACT_TYPE = "Single";

	@Override
	public String getContactType() {
		return CONTACT_TYPE;
	}

	@Override
	public String getSelection() {
		return "uns_id= ?";
	}

	@Override
	public String getSortOrder() {
		return null;
	}

	@Override
	public Uri getUri() {
		return MgmContract.MgmIndividuals.CONTENT_URI;
	}

	@Override
	public boolean isShowingPresence() {
		return true;
	}

	@Override
	public boolean isGroupIconVisible() {
		return false;
	}

	@Override
	public boolean isGroupDetailsIconVisible() {
		return false;
	}

	@Override
	public String getActivityTitle(Context context) {
		boolean isDomainExcluded = false;
		return MsiAddressHelper.getNameFromNormalizedAddress(context.getContentResolver(), isDomainExcluded, mMsiAddress.getUserName());
	}

	@Override
	public Cursor getContactsCursor(ContentResolver contentResolver, String searchArg) {
		return Mgm.getIndividualsCursor(contentResolver, getProjection(), getSelection(), getSelectionArgs(), getSortOrder());
	}

	@Override
	public String[] getProjection() {
		return MgmContract.IndividualColumns.PROJECTION_ALL_COLUMNS;
	}

	@Override
	public String[] getSelectionArgs() {
		// One bind value for the single '?' in the selection, built as a new array on each call.
		return new String[] {mMsiAddress.getMessagingUnsId()};
	}
}
