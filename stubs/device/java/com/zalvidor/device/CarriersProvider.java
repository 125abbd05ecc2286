// Stand-in for the device's telephony provider (content://telephony/carriers), which Robolectric lacks: keeps
// the APNs inserted into it and answers the preferred-APN query (carriers/preferapn) with them. A device
// without any (Wi-Fi only) answers with no row.
package com.zalvidor.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class CarriersProvider extends ContentProvider {

    public static final String AUTHORITY = "telephony";
    private static final String[] COLUMNS = {"apn", "mnc", "mcc"};

    private final List<Object[]> mApns = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] apn : mApns) {
            cursor.addRow(apn);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mApns.add(new Object[] {values.getAsString("apn"), values.getAsString("mnc"), values.getAsString("mcc")});
        return Uri.withAppendedPath(uri, String.valueOf(mApns.size()));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
