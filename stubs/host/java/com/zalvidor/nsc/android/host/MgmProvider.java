// Stand-in for the MGM (group management) providers of the Converged Services host (package
// com.zalvidor.nsc.android), authorities com.zalvidor.mgm.v1 and com.zalvidor.mgm.internal.v1: the
// individuals, groups and memberships that the MGM server holds, in SQLite.
package com.zalvidor.nsc.android.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.cs.internal.mgm.MgmContract;

import java.util.Arrays;

public class MgmProvider extends ContentProvider {

    public static final String INTERNAL_AUTHORITY = "com.zalvidor.mgm.internal.v1";

    private static final int GROUPS = 1, GROUP_ID = 2, MY_GROUPS = 3, MY_GROUP_ID = 4, INDIVIDUALS = 5,
            INDIVIDUAL_ID = 6, ALL_INDIVIDUALS = 7, MEMBERSHIP = 8, MEMBERS_INDIVIDUAL = 9, MEMBERS_NESTED = 10,
            UNIQUE_MEMBERS = 11;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = MgmContract.AUTHORITY;
        MATCHER.addURI(a, "groups", GROUPS);
        MATCHER.addURI(a, "groups/#", GROUP_ID);
        MATCHER.addURI(a, "mygroups", MY_GROUPS);
        MATCHER.addURI(a, "mygroups/#", MY_GROUP_ID);
        MATCHER.addURI(a, "individuals", INDIVIDUALS);
        MATCHER.addURI(a, "individuals/#", INDIVIDUAL_ID);
        MATCHER.addURI(a, "all_individuals", ALL_INDIVIDUALS);
        MATCHER.addURI(a, "membership/all/*", MEMBERSHIP);
        MATCHER.addURI(a, "members/individual", MEMBERS_INDIVIDUAL);
        MATCHER.addURI(a, "members/nested", MEMBERS_NESTED);
        MATCHER.addURI(INTERNAL_AUTHORITY, "membership/multiplegroupsmembers", UNIQUE_MEMBERS);
    }

    private static final String[] SCHEMA = {
        "CREATE TABLE msiindividuals (_id INTEGER PRIMARY KEY AUTOINCREMENT, uns_id TEXT UNIQUE, display_name TEXT,"
            + " resource_type INTEGER, resource_url TEXT, e_tag TEXT, norm_address TEXT, class TEXT)",
        "CREATE TABLE msigroups (_id INTEGER PRIMARY KEY AUTOINCREMENT, uns_id TEXT UNIQUE, display_name TEXT,"
            + " subject TEXT, private INTEGER DEFAULT 0, my_sys_group INTEGER DEFAULT 0, my_group INTEGER DEFAULT 0,"
            + " managed INTEGER DEFAULT 0, resource_url TEXT, resource_type INTEGER, e_tag TEXT,"
            + " updated INTEGER DEFAULT 0, data1 TEXT, data2 TEXT, norm_address TEXT)",
        "CREATE TABLE membership (_ID INTEGER PRIMARY KEY AUTOINCREMENT, MsiGroupParent_UnsID TEXT, uns_id TEXT,"
            + " membership_type INTEGER, updated INTEGER DEFAULT 0, UNIQUE (MsiGroupParent_UnsID, uns_id))",
        // A group's members with the columns of their individual or group rows.
        "CREATE VIEW view_membership AS SELECT m.MsiGroupParent_UnsID, m.uns_id, m.membership_type,"
            + " COALESCE(i._id, g._id) AS _id, COALESCE(i.display_name, g.display_name) AS display_name,"
            + " COALESCE(i.resource_type, g.resource_type) AS resource_type,"
            + " COALESCE(i.resource_url, g.resource_url) AS resource_url, COALESCE(i.e_tag, g.e_tag) AS e_tag,"
            + " COALESCE(i.norm_address, g.norm_address) AS norm_address, i.class"
            + " FROM membership m LEFT JOIN msiindividuals i ON i.uns_id = m.uns_id"
            + " LEFT JOIN msigroups g ON g.uns_id = m.uns_id",
    };

    /** The database of the application context given; one per application (each test has its own). */
    static SQLiteDatabase database(Context context) {
        return HostDatabases.open(context, "host-mgm.db", SCHEMA);
    }

    /** The lower-case messaging JID of a UNS id, the normalized address that the messaging rows share. */
    static String normalizedAddress(String unsId) {
        return MsiAddressFactory.createAddressUsingUnsIdFormat(unsId).getMessagingJid().toLowerCase();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] args = selectionArgs;
        Uri notifyUri = MgmContract.MgmGroups.CONTENT_URI;
        boolean distinct = false;
        switch (MATCHER.match(uri)) {
            case GROUPS:
                qb.setTables(MgmContract.GROUPS_TABLE);
                break;
            case GROUP_ID:
                qb.setTables(MgmContract.GROUPS_TABLE);
                qb.appendWhere("_id = " + Long.parseLong(uri.getLastPathSegment()));
                break;
            case MY_GROUPS:
                qb.setTables(MgmContract.GROUPS_TABLE);
                qb.appendWhere("my_group = 1");
                notifyUri = MgmContract.MgmGroups.MY_GROUPS_URI;
                break;
            case MY_GROUP_ID:
                qb.setTables(MgmContract.GROUPS_TABLE);
                qb.appendWhere("my_group = 1 AND _id = " + Long.parseLong(uri.getLastPathSegment()));
                notifyUri = MgmContract.MgmGroups.MY_GROUPS_URI;
                break;
            case INDIVIDUALS:
            case ALL_INDIVIDUALS:
                qb.setTables(MgmContract.INDIVIDUALS_TABLE);
                notifyUri = MgmContract.MgmIndividuals.CONTENT_URI;
                break;
            case INDIVIDUAL_ID:
                qb.setTables(MgmContract.INDIVIDUALS_TABLE);
                qb.appendWhere("_id = " + Long.parseLong(uri.getLastPathSegment()));
                notifyUri = MgmContract.MgmIndividuals.CONTENT_URI;
                break;
            case MEMBERSHIP:
                qb.setTables("view_membership");
                qb.appendWhere("MsiGroupParent_UnsID = ");
                qb.appendWhereEscapeString(uri.getLastPathSegment().toLowerCase());
                notifyUri = MgmContract.MgmGroups.GROUP_MEMBERSHIP;
                break;
            case MEMBERS_INDIVIDUAL:
            case MEMBERS_NESTED:
                // selectionArgs[0] is the parent group; a selection of the caller comes on top, without arguments.
                boolean individuals = MATCHER.match(uri) == MEMBERS_INDIVIDUAL;
                qb.setTables(individuals ? MgmContract.INDIVIDUALS_TABLE : MgmContract.GROUPS_TABLE);
                qb.appendWhere("uns_id IN (SELECT uns_id FROM membership WHERE MsiGroupParent_UnsID = lower(?)"
                        + " AND membership_type = " + (individuals ? MgmContract.MembershipType.INDIVIDUAL
                        : MgmContract.MembershipType.GROUP).ordinal() + ")");
                notifyUri = MgmContract.MgmGroups.GROUP_MEMBERSHIP;
                break;
            case UNIQUE_MEMBERS:
                // The group UNS ids come as selectionArgs with no selection.
                qb.setTables(MgmContract.INDIVIDUALS_TABLE);
                String[] marks = new String[selectionArgs.length];
                Arrays.fill(marks, "lower(?)");
                qb.appendWhere("uns_id IN (SELECT uns_id FROM membership WHERE membership_type = "
                        + MgmContract.MembershipType.INDIVIDUAL.ordinal() + " AND MsiGroupParent_UnsID IN ("
                        + String.join(",", marks) + "))");
                selection = null;
                distinct = true;
                notifyUri = MgmContract.MgmGroups.GROUP_MEMBERSHIP;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        qb.setDistinct(distinct);
        Cursor c = qb.query(database(getContext()), projection, selection, args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), notifyUri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read-only: the MGM service changes the groups");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only: the MGM service changes the groups");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only: the MGM service changes the groups");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Adds an individual; its UNS id is kept lower-case. */
    static void addIndividual(SQLiteDatabase db, String unsId, String displayName) {
        String id = unsId.toLowerCase();
        ContentValues row = new ContentValues();
        row.put("uns_id", id);
        row.put("display_name", displayName);
        row.put("resource_type", MgmContract.IndividualResourceType.getFromUnsId(id).ordinal());
        row.put("class", "user");
        row.put("norm_address", normalizedAddress(id));
        db.insertWithOnConflict(MgmContract.INDIVIDUALS_TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Adds a group with the flags given and returns its row id. */
    static long addGroup(SQLiteDatabase db, String unsId, String displayName, String subject, boolean myGroup,
            boolean managed) {
        String id = unsId.toLowerCase();
        ContentValues row = new ContentValues();
        row.put("uns_id", id);
        row.put("display_name", displayName);
        row.put("subject", subject);
        row.put("my_group", myGroup ? 1 : 0);
        row.put("managed", managed ? 1 : 0);
        row.put("resource_type", MgmContract.GroupResourceType.getFromUnsId(id).ordinal());
        row.put("norm_address", normalizedAddress(id));
        row.put("updated", System.currentTimeMillis() / 1000);
        return db.insert(MgmContract.GROUPS_TABLE, null, row);
    }

    /** Adds a member to a group; false when it already was one. */
    static boolean addMember(SQLiteDatabase db, String groupUnsId, String memberUnsId, MgmContract.MembershipType type) {
        ContentValues row = new ContentValues();
        row.put("MsiGroupParent_UnsID", groupUnsId.toLowerCase());
        row.put("uns_id", memberUnsId.toLowerCase());
        row.put("membership_type", type.ordinal());
        row.put("updated", System.currentTimeMillis() / 1000);
        return db.insertWithOnConflict("membership", null, row, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /** Row id of the group of that UNS id, or -1. */
    static long groupRowId(SQLiteDatabase db, String unsId) {
        return rowId(db, MgmContract.GROUPS_TABLE, unsId);
    }

    static long rowId(SQLiteDatabase db, String table, String unsId) {
        try (Cursor c = db.rawQuery("SELECT _id FROM " + table + " WHERE uns_id = ?",
                new String[] {unsId.toLowerCase()})) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** Tells the observers of a group, of the user's groups and of the group's membership. */
    static void notifyGroup(Context context, long rowId, String unsId) {
        String id = Long.toString(rowId);
        for (Uri uri : Arrays.asList(Uri.withAppendedPath(MgmContract.MgmGroups.CONTENT_URI, id),
                Uri.withAppendedPath(MgmContract.MgmGroups.MY_GROUPS_URI, id),
                Uri.withAppendedPath(MgmContract.MgmGroups.GROUP_MEMBERSHIP, unsId.toLowerCase()))) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }

}
