/*
 * Lists individual contacts from the individuals URI, limited to users or LMR Astro devices and to
 * uns_ids in the current domain. getContactsCursor reads the domain property and builds five bind
 * values in placeholder order. It passes them with the selection, projection and sort order to the
 * cursor query. Rows sort case-insensitively by display name, or by uns_id when the name is null.
 */
package com.zalvidor.messaging.ui.contacts.types;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.zalvidor.cs.internal.mgm.Mgm;
import com.zalvidor.cs.internal.mgm.MgmContract;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.providers.PropertiesProviderHelper;

import java.util.ArrayList;
import java.util.List;

public class IndividualsContactsType extends BaseContactsType {
	public static final String CONTACT_TYPE = "Individuals";

	@Override
	public String getContactType() {
		return CONTACT_TYPE;
	}

	@Override
	public Uri getUri() {
		return MgmContract.MgmIndividuals.CONTENT_URI;
	}

	@Override
	public boolean isShowingPresence() {
		return false;
	}

	@Override
	public String getActivityTitle(Context context) {
		return context.getResources().getString(R.string.filter_individual_contacts);
	}

	/**
	 * Named rows: display_name contains the search text and uns_id ends with '@' plus the domain.
	 */
	String displayNameAndCurrentDomainSelection = "(("+
			                                          getSelectionArgs()[0] +
			                                          " NOT NULL) AND (" +
			                                          getSelectionArgs()[0]+
			                                          " LIKE ?) AND (" +
			                                          getSelectionArgs()[1]+
			                                          " LIKE ?))";
	/**
	 * Unnamed rows: uns_id has a colon followed later by the search text, then '@' plus the
	 * domain.
	 */
	String unsIdAndCurrentDomainSelection = "("+
			                                        "(" + getSelectionArgs()[0] +
			                                        " ISNULL)  AND ("+
			                                        getSelectionArgs()[1] +
			                                        " LIKE ?))";

	/**
	 * Five placeholders: the three above, then class and resource_type.
	 */
	String selection = "(" + displayNameAndCurrentDomainSelection+" OR "+unsIdAndCurrentDomainSelection+ ") AND" +
			"" +
			" (class=?" +
					" OR resource_type=?)";

	String sortOrder = "COALESCE("+ getSelectionArgs()[0]+
			", "+ getSelectionArgs()[1] + ") COLLATE NOCASE ASC";

	@Override
	public String getSortOrder() {
		return sortOrder;
	}

	@Override
	public Cursor getContactsCursor(ContentResolver cr, String searchArg) {
		String currentDomain= PropertiesProviderHelper.getStringProperty(cr, "common.DomainName");
		List<String> args = getSelectionArgsForSearchKeyword(searchArg, currentDomain);
		return Mgm.getIndividualsCursor(cr, getProjection(), getSelection(), args.toArray(new String[0]), getSortOrder());
	}

	@NonNull
	private List<String> getSelectionArgsForSearchKeyword(String searchArg, String currentDomain) {
		List<String> args = new ArrayList<>();
		// A null search becomes empty, so the patterns become '%%' and '%:%%@domain'. These match
		// every named row and every unnamed uns_id in the domain.
		if (searchArg == null) {
			searchArg="";
		}
		args.add("%" + searchArg + "%"); // for display_name
		args.add("%@"+currentDomain); //for uns_id when display name is set
		args.add("%:%"+searchArg+"%@"+currentDomain);

		args.add(USER_PRESENCE_TYPE);
		// resource_type is bound as the LMR Astro device ordinal in text form.
		args.add(Integer.toString(MgmContract.IndividualResourceType.LMR_ASTRO_DEVICE.ordinal()));
		return args;
	}

	@Override
	public String[] getProjection() {
		return MgmContract.IndividualColumns.PROJECTION_ALL_COLUMNS;
	}

	@Override
	public String[] getSelectionArgs() {
		return SELECTION_ARGS;
	}

	public static final String USER_PRESENCE_TYPE = "user";
	public static final String[] SELECTION_ARGS = {
			"display_name",
			"uns_id"
	};

	@Override
	public String getSelection() {
		return selection;
	}

	@Override
	public boolean isGroupIconVisible() {
		return false;
	}

	@Override
	public boolean isGroupDetailsIconVisible() {
		return false;
	}
}
