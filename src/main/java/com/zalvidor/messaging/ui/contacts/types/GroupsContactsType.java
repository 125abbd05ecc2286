/*
 * Lists the user's provisioned groups from the my-groups URI, excluding messenger ad hoc groups
 * and TETRA site and talk groups. The selection is assembled once per instance from the column
 * names in SELECTION_ARGS and holds eight '?' placeholders. getContactsCursor fills them in order
 * from the current domain and the search text. Rows sort case-insensitively by display name,
 * falling back to uns_id.
 */
package com.zalvidor.messaging.ui.contacts.types;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvidor.cs.internal.mgm.Mgm;
import com.zalvidor.cs.internal.mgm.MgmContract;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.SQLUtils;
import com.zalvidor.messaging.msgcommon.providers.PropertiesProviderHelper;

public class GroupsContactsType extends BaseContactsType {

	public static final String CONTACT_TYPE = "Groups";

	/**
	 * These are LIKE patterns in which each '%' is a wildcard; the search text is appended to them
	 * to find ASTRO site and talk group uns_ids.
	 */
	public static final String ASTRO_SG_UNS_ADDRESS_FORMAT = "site:asid.%.%.%.%";
	public static final String ASTRO_TG_UNS_ADDRESS_FORMAT = "tg:sgid.%.%.%";

	private final String tetraSiteGroupPrefix=MgmContract.GroupResourceType.TETRA_SITEGROUP.getPrefix() + "%";
	private final String tetraTalkGroupPrefix=MgmContract.GroupResourceType.TETRA_TALKGROUP.getPrefix() + "%";
	private final String messengerAdHocGroupPrefix=MgmContract.GroupResourceType.APPLICATION_GROUP.getPrefix() + "msg_%";

	private final String noMessengerAdHocGroups =
			"(" + getSelectionArgs()[1] + " NOT LIKE '" + messengerAdHocGroupPrefix +
					"')";

	// DO NOT remove the autoformat blocks (focus on this selection)
	//@formatter:off
	private final String noTetraSiteGroupsAndTalkGroupsSelection =
			"(" + getSelectionArgs()[1] + " NOT LIKE '" + tetraSiteGroupPrefix +
			"' AND " +
			"" + getSelectionArgs()[1] + " NOT LIKE '" + tetraTalkGroupPrefix +"')";
	/**
	 * First placeholder, bound to SQLUtils.TRUE so that only rows whose my_group equals it match.
	 */
	String myGroupSelection = getSelectionArgs()[GROUP_MY_GROUP] + "=? ";
	String displayNameAndCurrentDomainSelection = "("+
		getSelectionArgs()[0] +
		" NOT NULL) AND ("+
		getSelectionArgs()[0]+
		" LIKE ?) AND (" +
		getSelectionArgs()[1] +
		" LIKE ?)";
	String unsIdAndCurrentDomainSelection = "("+
		"(" + getSelectionArgs()[0] +
		" ISNULL)  AND ("+
		getSelectionArgs()[1]+
		" LIKE ?))";
	String p25TalkGroupUnsIdEmptyDisplayNameSelection = "(" +
			"(" +getSelectionArgs()[0]+
		" ISNULL)  AND (" +
			getSelectionArgs()[2]+
		" LIKE ?))";
	String p25TalkGroupDisplayNameSelection = "(" +
			"("+getSelectionArgs()[0]+
		" NOT NULL) AND ("+
			getSelectionArgs()[0]+
		" LIKE ?) AND (" +
			getSelectionArgs()[2]+
		" LIKE 'tg:sgid.%.%.%'))";
	String p25SiteGroupUnsIdEmptyDisplayNameSelection = "(" +
			"(" +getSelectionArgs()[0]+
			" ISNULL) AND (" +
			getSelectionArgs()[3]+
			" LIKE ?))";
	String p25SiteGroupDisplayNameSelection = "(" +
			"("+getSelectionArgs()[0]+
			" NOT NULL) AND ("+
			getSelectionArgs()[0]+
			" LIKE ?) AND (" +
			getSelectionArgs()[3]+
			" LIKE 'site:asid.%.%.%.%'))";
	/**
	 * This selection is only for the P25 group when
	 * the display name matches
	 */
	String noDomainLmrGroupSelection =
		p25TalkGroupUnsIdEmptyDisplayNameSelection+
		" OR "+p25TalkGroupDisplayNameSelection+
		" OR "+p25SiteGroupUnsIdEmptyDisplayNameSelection+
		" OR "+p25SiteGroupDisplayNameSelection;

	/**
	 * Placeholder order is my_group, display_name, domain uns_id and unnamed uns_id, then the four
	 * P25 pieces. AND binds tighter than OR, so the trailing P25 clause is ORed with the whole
	 * expression before it.
	 */
	String selection = noMessengerAdHocGroups+ " AND " +
			noTetraSiteGroupsAndTalkGroupsSelection+
			" AND ("+myGroupSelection+
			" AND ("+displayNameAndCurrentDomainSelection+" OR "+
			unsIdAndCurrentDomainSelection+
			")) OR "+noDomainLmrGroupSelection;

	//@formatter:on

	String sortOrder = "COALESCE(" + getSelectionArgs()[0] + ", " +
							getSelectionArgs()[1] +
							") COLLATE NOCASE ASC";

	@Override
	public String getContactType() {
		return CONTACT_TYPE;
	}

	@Override
	public String getSelection() {
		return selection;
	}

	@Override
	public String getSortOrder() {
		return sortOrder;
	}

	@Override
	public Uri getUri() {
		return MgmContract.MgmGroups.MY_GROUPS_URI;
	}

	@Override
	public boolean isShowingPresence() {
		return false;
	}

	@Override
	public String getActivityTitle(Context context) {
		return context.getResources().getString(R.string.filter_provisioned_groups);
	}

	@Override
	public Cursor getContactsCursor(ContentResolver contentResolver, String searchArg1) {
		String currentDomain = PropertiesProviderHelper.getStringProperty(contentResolver, "common.DomainName");

		// fill the blank '?' with the appropriate values, depending on the
		// search arg
		String[] searchArgs;
		// Slot i binds the i-th '?' of the selection, so the size and order of this array must
		// follow it.
		searchArgs = new String[8]; // there are 8 arguments in selection
		searchArgs[0] = SQLUtils.TRUE;

		// when the search box is empty, only the my_group argument is set
		if (searchArg1 != null) {
			// Example: search 'ops' with domain x.org gives '%ops%', '%@x.org', '%:%ops%@x.org',
			// 'tg:sgid.%.%.%ops%', '%ops%', 'site:asid.%.%.%.%ops%' and '%ops%'.
			searchArgs[1] = "%" + searchArg1 + "%"; // for display_name
			searchArgs[2] = "%@" + currentDomain; // for uns_id when
													// display name is set
			searchArgs[3] = "%:%" + searchArg1 + "%@" + currentDomain;
			searchArgs[4] = ASTRO_TG_UNS_ADDRESS_FORMAT + searchArg1 +"%";
			searchArgs[5] = searchArgs[1] ;
			searchArgs[6] = ASTRO_SG_UNS_ADDRESS_FORMAT + searchArg1+"%";
			searchArgs[7] = searchArgs[1];
		}

		return Mgm.getMgmGroupsCursor(contentResolver, getProjection(), getSelection(), searchArgs, getSortOrder());
	}

	@Override
	public String[] getProjection() {
		return MgmContract.GroupColumns.PROJECTION_ALL_COLUMNS;
	}
	@Override
	public boolean isGroupIconVisible() {
		return true;
	}

	@Override
	public boolean isGroup() {
		return true;
	}

	@Override
	public String[] getSelectionArgs() {
		return SELECTION_ARGS;
	}

	@Override
	public boolean isGroupDetailsIconVisible() {
		return true;
	}

	/**
	 * Column names indexed by the selection pieces: 0 is display_name; 1 to 3 are uns_id for the
	 * domain, P25 talk group and P25 site group checks; 4 is my_group. Instance initializers can
	 * read it because static fields are set when the class loads, before any instance exists.
	 */
	public static final String[] SELECTION_ARGS = {
			"display_name",
			"uns_id"
			, "uns_id"
			, "uns_id"
			, "my_group"
	};

	static final int GROUP_MY_GROUP = 4;

}
