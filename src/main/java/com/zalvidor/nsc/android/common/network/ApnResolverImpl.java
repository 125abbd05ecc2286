package com.zalvidor.nsc.android.common.network;

import android.database.Cursor;
import android.net.Uri;

import com.zalvidor.nsc.android.common.AndroidResources;
import com.zalvidor.nsc.common.common.network.ApnResolver;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of Apn resolver specialized for Android
 */
public class ApnResolverImpl implements ApnResolver {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApnResolverImpl.class);
    private final List<String> mApns = new LinkedList<String>();

    /**
     * Read preferred apns from Android telephony content provider
     * 
     * @return number of read apns
     */
    int readPreferredApns() {
        // Cleared first so that repeated reads replace the list rather than append to it.
        mApns.clear();

        Uri uri1 = Uri.parse("content://telephony/carriers/preferapn");

        Cursor c = AndroidResources.getContext().getContentResolver().query(uri1, null, null, null, null);
        int numOfPreferredApns = 0;
        if (c == null) {
            return numOfPreferredApns;
        }

        try {
            // The counter advances once per row, so it equals the number of entries added.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext(), numOfPreferredApns++) {
                String apn = c.getString(c.getColumnIndex("apn"));
                String mnc = c.getString(c.getColumnIndex("mnc"));
                String mcc = c.getString(c.getColumnIndex("mcc"));
                // Example: apn "internet", mnc "01", mcc "234" gives "internet.mnc01.mcc234.gprs".
                mApns.add(String.format("%s.mnc%s.mcc%s.gprs", apn, mnc, mcc));
            }
        } finally {
            c.close();
        }
        return numOfPreferredApns;
    }

    /**
     * Get Apn with provided index.
     * 
     * @param index
     *            desired index of apn
     * @return desired apn
     */
    String getApn(int index) {

        return mApns.get(index);
    }

    /**
     * Resolves access point name
     */
    @Override
    public String getApn() {

        String apn = "";

        // Returns an empty string when the provider has no preferred entry; otherwise returns the
        // first row.
        if (readPreferredApns() > 0) {
            apn = getApn(0);

            LOGGER.debug("PreferredApns: " + mApns);
        }
        return apn;
    }
}
