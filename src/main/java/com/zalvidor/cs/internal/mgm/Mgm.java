/*
 * Static read helpers over the MGM content provider, holding no state between calls. Each method
 * builds a ContentResolver query against a URI from MgmContract or the local
 * multiple-groups-members URI. The list-returning variants walk the cursor from its starting
 * position into MgmGroup or MgmIndividual objects and then close it. Callers of the
 * cursor-returning variants own the cursor and must close it themselves.
 */
package com.zalvidor.cs.internal.mgm;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvidor.cs.internal.mgm.builder.MgmPersistenceHelperImpl;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;
import com.zalvidor.cs.internal.mgm.model.MgmIndividual;

import java.util.ArrayList;
import java.util.List;

public class Mgm {

    private static final String MGM_INTERNAL_AUTHORITY = "com.zalvidor.mgm.internal.v1";
    private static final String CONTENT_PREFIX = "content://";

    /**
     * One-placeholder selection used by both by-id lookups. The id is lowercased before binding,
     * so "AB12" and "ab12" query the same value.
     */
    private static final String QUERY_FOR_MGM_ENTITY_BY_UNS_ID = "uns_id = ?";

    /**
     * API version that is self reported by this library.
     */
    public static final int MGM_API_VERSION = 2;

    /**
     * MGM API version that is self reported by this library.
     * Currently the same as value by MGM_API_VERSION.
     */
    public static final int MGM_API_VERSION_5_1 = 2;

    private static final Uri UNIQUE_GROUPS_MEMBERS = Uri.parse(CONTENT_PREFIX
            + MGM_INTERNAL_AUTHORITY + "/membership/multiplegroupsmembers");

    public static final int DEFAULT_MAX_GROUP_MEMBERSHIP_COUNT = 50;

    /**
     * Queries the distinct members of the given groups.
     */
    public static Cursor getGroupsUniqueMembers(ContentResolver contentResolver,
            String[] groupUids, String[] projection, String sortOrder) {
        // No selection string is built here: the group uids go as selectionArgs with a null
        // selection, so the provider decides how they are matched.
        return contentResolver.query(UNIQUE_GROUPS_MEMBERS, projection, null, groupUids, sortOrder);
    }

    public static Cursor getIndividualsCursor(ContentResolver contentResolver, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        return contentResolver.query(MgmContract.MgmIndividuals.CONTENT_URI, projection, selection,
                selectionArgs, sortOrder);
    }

    public static List<MgmIndividual> getIndividualGroupMembers(ContentResolver contentResolver,
            MgmGroup group) {
        // A fresh cursor sits before the first row, so the first moveToNext lands on row 0. A null
        // cursor yields an empty list rather than null.
        Cursor c = getIndividualGroupMembersCursor(contentResolver, group);
        List<MgmIndividual> listOfMembers;
        if (c != null) {
            listOfMembers = new ArrayList<MgmIndividual>(c.getCount());
            while (c.moveToNext()) {
                listOfMembers.add(MgmIndividual.getFromCursor(c));
            }
            c.close();
        } else {
            listOfMembers = new ArrayList<MgmIndividual>(0);
        }
        return listOfMembers;
    }

    public static Cursor getGroupMembersCursor(ContentResolver contentResolver, MgmGroup group) {
        return getGroupMembersCursor(contentResolver, group, null, null);
    }

    /**
     * @param group a group for which a cursor should be obtained.
     */
    public static Cursor getGroupMembersCursor(ContentResolver contentResolver, MgmGroup group,
            String selection, String sortOrder) {
        // The group's uns id is appended as a path segment, for example "g1" gives
        // GROUP_MEMBERSHIP/g1. No selection arguments are passed, and group must be non-null
        // because getUnsId is called on it.
        return contentResolver
                .query(Uri.withAppendedPath(MgmContract.MgmGroups.GROUP_MEMBERSHIP,
                        group.getUnsId()), null, selection, null, sortOrder);
    }

    public static Cursor getIndividualGroupMembersCursor(ContentResolver contentResolver,
            MgmGroup group) {
        return getIndividualGroupMembersCursor(contentResolver, group, null);

    }

    /**
     * @param group a group for which a cursor should be obtained.
     */
    public static Cursor getIndividualGroupMembersCursor(ContentResolver contentResolver,
            MgmGroup group, String selection) {
        // Unlike getGroupMembersCursor, the id is passed as the single selection argument to a
        // fixed URI. Any caller-supplied selection must therefore use exactly one placeholder for
        // it.
        return contentResolver.query(MgmContract.MgmGroups.INDIVIDUAL_GROUP_MEMBERS, null,
                selection, new String[] {
                    group.getUnsId()
                }, null);
    }

    public static List<MgmGroup> getNestedGroupMembers(ContentResolver contentResolver,
            MgmGroup parentGroup) {
        // Returns an empty list both when parentGroup is null and when the resolver returns no
        // cursor.
        Cursor c = getNestedGroupMembersCursor(contentResolver, parentGroup);
        List<MgmGroup> listOfMembers;
        if (c != null) {
            listOfMembers = new ArrayList<MgmGroup>(c.getCount());
            while (c.moveToNext()) {
                listOfMembers.add(MgmGroup.getFromCursor(c));
            }
            c.close();
        } else {
            listOfMembers = new ArrayList<MgmGroup>(0);
        }
        return listOfMembers;
    }

    /**
     * @param parentGroup a group for which a cursor should be obtained.
     * @return the cursor, or <code>null</code> if parentGroup is <code>null</code>.
     */
    public static Cursor getNestedGroupMembersCursor(ContentResolver contentResolver,
            MgmGroup parentGroup) {
        // A null parent short-circuits to a null cursor without querying, which
        // getNestedGroupMembers turns into an empty list.
        if (parentGroup != null) {
            return contentResolver.query(MgmContract.MgmGroups.NESTED_GROUP_MEMBERS, null, null,
                    new String[] {
                            parentGroup.getUnsId()
                    }, null);
        } else {
            return null;
        }
    }

    /**
     * Builds a new helper on every call, so listeners registered on one instance are not visible
     * through another.
     */
    public static IMgmPersistenceHelper getMgmPersistanceHelper(Context context) {
        return new MgmPersistenceHelperImpl(context);
    }

    public static List<MgmIndividual> getGroupsUniqueMembers(ContentResolver contentResolver,
            String[] groupUids) {
        // Stays null when the resolver returns no cursor. This overload, unlike the other list
        // helpers, can therefore hand back null instead of an empty list.
        List<MgmIndividual> individualGroupsMembers = null;
        Cursor c = null;
        try {
            c = getGroupsUniqueMembers(contentResolver, groupUids, null, null);
            if (c != null) {
                individualGroupsMembers = convertCursorToIndividualsList(c);
            }
        } finally {
            // Runs even if conversion throws, so the cursor is closed on every exit path.
            if (c != null) {
                c.close();
            }
        }
        return individualGroupsMembers;
    }

    public static List<MgmIndividual> getMySysGroupMembers(ContentResolver contentResolver) {
        Cursor c = null;
        try {
            // Queries the all-users URI with default projection, no filter and provider sort
            // order.
            c = contentResolver.query(MgmContract.MgmIndividuals.ALL_USERS_URI, null, null, null,
                    null);
            // The return value is built before finally closes the cursor, so the list is complete
            // when the cursor is released.
            return c != null ? convertCursorToIndividualsList(c) : new ArrayList<MgmIndividual>(0);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static List<MgmGroup> getMyGroups(ContentResolver contentResolver) {

        List<MgmGroup> myGroupsList = new ArrayList<MgmGroup>();

        // Requests every group column without a filter, so MgmGroup.getFromCursor has all the
        // columns it reads.
        final Cursor groups =
                getMyGroupsCursor(contentResolver, MgmContract.GroupColumns.PROJECTION_ALL_COLUMNS,
                        null, null, null);

        if (groups != null) {

            while (groups.moveToNext()) {
                myGroupsList.add(MgmGroup.getFromCursor(groups));
            }
            groups.close();
        }

        return myGroupsList;
    }

    public static List<MgmGroup> getMgmGroups(ContentResolver contentResolver) {

        List<MgmGroup> myGroupsList = new ArrayList<MgmGroup>();

        // Same flow as getMyGroups but over the full groups URI instead of the my-groups subset.
        final Cursor groups =
                getMgmGroupsCursor(contentResolver,
                        MgmContract.GroupColumns.PROJECTION_ALL_COLUMNS, null, null, null);

        if (groups != null) {

            while (groups.moveToNext()) {
                myGroupsList.add(MgmGroup.getFromCursor(groups));
            }
            groups.close();
        }

        return myGroupsList;
    }

    /**
     * Convenience overload that fixes the projection to all group columns and leaves filter and
     * order to the provider.
     */
    public static Cursor getMyGroupsCursor(ContentResolver contentResolver) {
        return contentResolver.query(MgmContract.MgmGroups.MY_GROUPS_URI,
                MgmContract.GroupColumns.PROJECTION_ALL_COLUMNS, null, null, null);
    }

    public static Cursor getMyGroupsCursor(ContentResolver contentResolver, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        return contentResolver.query(MgmContract.MgmGroups.MY_GROUPS_URI, projection, selection,
                selectionArgs, sortOrder);
    }

    public static Cursor getMgmGroupsCursor(ContentResolver contentResolver, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        return contentResolver.query(MgmContract.MgmGroups.CONTENT_URI, projection, selection,
                selectionArgs, sortOrder);
    }

    public static MgmIndividual getIndividualByUnsId(ContentResolver cr, String individualUnsId) {
        MgmIndividual searchedIndividual = null;
        // individualUnsId must not be null, since toLowerCase is called on it before the query.
        Cursor c =
                getIndividualsCursor(cr, null, QUERY_FOR_MGM_ENTITY_BY_UNS_ID, new String[] {
                    individualUnsId.toLowerCase()
                }, null);
        if (c != null) {
            // Reads only row 0 even when several rows match. Zero rows leave the result null.
            if (c.getCount() > 0) {
                searchedIndividual = MgmIndividual.getFromCursor(c, 0);
            }
            c.close();
        }
        return searchedIndividual;
    }

    public static MgmGroup getMgmGroupByUnsId(ContentResolver cr, String groupUnsId) {
        MgmGroup searchedGroup = null;
        Cursor c =
                getMgmGroupsCursor(cr, null, QUERY_FOR_MGM_ENTITY_BY_UNS_ID, new String[] {
                    groupUnsId.toLowerCase()
                }, null);
        if (c != null) {
            // Same first-row rule as the individual lookup: no match returns null, and extra
            // matches are ignored.
            if (c.getCount() > 0) {
                searchedGroup = MgmGroup.getFromCursor(c, 0);
            }
            c.close();
        }
        return searchedGroup;
    }

    /**
     * Does not close the cursor; the caller does. Rows are read from the cursor's current position
     * onward, with each row's position passed explicitly to getFromCursor.
     */
    private static List<MgmIndividual> convertCursorToIndividualsList(Cursor c) {
        List<MgmIndividual> individualGroupsMembers;
        individualGroupsMembers = new ArrayList<MgmIndividual>(c.getCount());
        while (c.moveToNext()) {
            individualGroupsMembers.add(MgmIndividual.getFromCursor(c, c.getPosition()));
        }
        return individualGroupsMembers;
    }

}
