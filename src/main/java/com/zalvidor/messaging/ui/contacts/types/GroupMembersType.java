/*
 * Lists the members of the parent contact's group. It reuses the individuals type but queries
 * group memberships with SQL that holds its values as literals instead of bound values. Group
 * entries sort first, then members case-insensitively by display name, or by uns_id when there is
 * none. Without a parent the title is empty and the cursor is null.
 */
package com.zalvidor.messaging.ui.contacts.types;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvidor.cs.internal.mgm.Mgm;
import com.zalvidor.cs.internal.mgm.MgmContract;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;
import com.zalvidor.messaging.msgcommon.providers.PropertiesProviderHelper;
import com.zalvidor.messaging.ui.contacts.Contact;

public class GroupMembersType extends IndividualsContactsType {
	public static final String CONTACT_TYPE = "GroupMembersType";

	private GroupMembersType() {
	}

	public GroupMembersType(Contact parent) {
		super();
		mParent = parent;
	}

	@Override
	public String getContactType() {
		return CONTACT_TYPE;
	}

	@Override
	public Uri getUri() {
		return MgmContract.MgmGroups.GROUP_MEMBERSHIP;
	}

	@Override
	public String getActivityTitle(Context context) {
		return (mParent == null ? "" : mParent.getName());
	}

	@Override
	public Cursor getContactsCursor(ContentResolver cr, String searchArgs) {
		// The search text is ignored. The group is built from the parent's uns_id with an
		// undefined resource type, and no bind values are passed.
		return (mParent == null) ? null :
			Mgm.getGroupMembersCursor(cr, new MgmGroup(mParent.getUnsId(), MgmContract.GroupResourceType.UNDEFINED),
			                          getGroupMembersSpecificSelection(cr), sortOrder);
	}

	/**
	 * Keeps rows whose class is 'user', whose resource type is the LMR Astro device ordinal, or
	 * whose membership type is the group ordinal.
	 */
	protected static String noBBdevicesSelection = " (class='user' OR " +
			"resource_type=" + MgmContract.IndividualResourceType.LMR_ASTRO_DEVICE.ordinal() +
			" OR membership_type= '" + MgmContract.MembershipType.GROUP.ordinal() + "' )";

	// Group entries first, then members by display name (or uns_id when unnamed)
	String sortOrder = "CASE membership_type WHEN '" +
			MgmContract.MembershipType.GROUP.ordinal() + "' THEN 0 ELSE 1 END ASC, COALESCE(" + getSelectionArgs()[0] + ", " +
			getSelectionArgs()[1] +
			") COLLATE NOCASE ASC";

	protected String getGroupMembersSpecificSelection(ContentResolver cr) {
		String currentDomain = PropertiesProviderHelper.getStringProperty(cr, "common.DomainName");
		final String tetraSiteGroupPrefix=MgmContract.GroupResourceType.TETRA_SITEGROUP.getPrefix() + "%";
		final String tetraTalkGroupPrefix=MgmContract.GroupResourceType.TETRA_TALKGROUP.getPrefix() + "%";
		// DO NOT remove the autoformat blocks.
		//@formatter:off
		final String noTetraSiteGroupsAndTalkGroupsSelection =
				"(" + getSelectionArgs()[1] + " NOT LIKE '" + tetraSiteGroupPrefix +
				"' AND "
		        + getSelectionArgs()[1] + " NOT LIKE '" + tetraTalkGroupPrefix + "')";
		final String noBBnoTetraAndOnlyCurrentDomainSelection = noTetraSiteGroupsAndTalkGroupsSelection + " AND " + noBBdevicesSelection +
				" AND (" +
				"uns_id LIKE '%:%@" + currentDomain + "'" +
				" OR uns_id LIKE '" + MgmContract.GroupResourceType.getLmrTalkGroupPrefix() + "%'" +
				" OR uns_id LIKE '" + MgmContract.GroupResourceType.getLmrSiteGroupPrefix() + "%')";
		//@formatter:on
		return noBBnoTetraAndOnlyCurrentDomainSelection;
	}



	@Override
	public boolean isShowingPresence() {
		return true;
	}

	@Override
	public String[] getProjection() {
		return null;
	}

	/**
	 * Superclass field initializers call getSelectionArgs on this object before its own instance
	 * fields are set, so the override must return static data like this array.
	 */
	private static final String[] SELECTION_ARGS = {
			"display_name",
			"uns_id"
	};
	@Override
	public String[] getSelectionArgs() {
		return SELECTION_ARGS;
	}



	@Override
	public boolean isGroupDetailsIconVisible() {
		return true;
	}
}
