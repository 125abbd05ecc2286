/*
 * Starts push-to-talk calls by sending broadcasts to the PTT client package, and checks whether
 * that package is installed. Application groups are called as temporary groups. Their unique
 * members are read through the content resolver and turned into user names, which are sent as an
 * array. Static groups and single users are each addressed by one user name in the broadcast.
 */
package com.zalvidor.messaging.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.cs.internal.mgm.Mgm;
import com.zalvidor.cs.internal.mgm.model.MgmIndividual;

import java.util.List;

public class IceMpttTxInterface {

    private static final String TAG = "IceMpttTxInterface";
    public static final String PTT_TG_CALL_INTENT_ACTION = "com.zalvidor.ptt.intent.TALKGROUP_CALL";
    public static final String PTT_TEMP_GROUP_CALL_INTENT_ACTION = "com.zalvidor.ptt.intent.TEMPGROUP_CALL";
    public static final String PTT_PRIVATE_CALL_INTENT_ACTION = "com.zalvidor.ptt.intent.PRIVATE_CALL";
    public static final String PTT_INTENT_ADDRESS_EXTRA = "com.zalvidor.ptt.extra.TARGET";
    public static final String PTT_INTENT_TEMPGROUP_ADDRESSES_EXTRA = "com.zalvidor.ptt.extra.MEMBERS";
    public static final String PTT_APP_PACKAGE_NAME = "com.zalvidor.ptt.mpttclient";


    @Nullable
    public static String[] getPttAddressesForApplicationGroup(Context context, MsiAddress msiAddress) {
        ContentResolver contentResolver = context.getContentResolver();
        // Asks for the unique members of this single group, passing its id as a one-element array.
        List<MgmIndividual> appGroupMembers = Mgm.getGroupsUniqueMembers(contentResolver, new String[]{msiAddress.getMessagingUnsId()});

        Log.d(TAG, "startPttCallForApplicationGroup: members:" + appGroupMembers.size());

        String[] tempGroupAddresses = null;
        // Returns null instead of an empty array when the group has no members;
        // startPttCallForApplicationGroup uses that null to skip the call.
        if (!appGroupMembers.isEmpty()) {
            tempGroupAddresses = new String[appGroupMembers.size()];
            for (int i = 0; i < appGroupMembers.size(); i++) {
                // Each member's unique id is parsed into an address and only its user name is
                // kept, in member-list order.
                MsiAddress memberAddress = MsiAddressFactory.createAddressUsingUnsIdFormat(appGroupMembers.get(i).getUnsId());
                tempGroupAddresses[i] = memberAddress.getUserName();
            }
        }
        return tempGroupAddresses;
    }

    public static void startPttCallForApplicationGroup(Context context, MsiAddress address) {
        final String[] tempGroupAddresses = getPttAddressesForApplicationGroup(context, address);
        if (tempGroupAddresses != null) {
            Intent intent = new Intent(PTT_TEMP_GROUP_CALL_INTENT_ACTION);
            // Setting the package limits delivery of the broadcast to receivers in the PTT client.
            intent.setPackage(PTT_APP_PACKAGE_NAME);
            intent.putExtra(PTT_INTENT_TEMPGROUP_ADDRESSES_EXTRA, tempGroupAddresses);

            context.sendBroadcast(intent);
        }
    }

    public static void startPttCallForStaticGroup(Context context, MsiAddress address) {
        Log.d(TAG, "startPttCallForGroup: start PTT cal for: " + address.getUserName());
        Intent intent = new Intent(PTT_TG_CALL_INTENT_ACTION);
        intent.setPackage(PTT_APP_PACKAGE_NAME);
        intent.putExtra(PTT_INTENT_ADDRESS_EXTRA, address.getUserName());
        context.sendBroadcast(intent);
    }

    public static void startPttCallForUser(Context context, MsiAddress address) {
        Log.d(TAG, "startPttCallForUser: start PTT cal for: " + address.getUserName());
        Intent intent = new Intent(PTT_PRIVATE_CALL_INTENT_ACTION);
        intent.setPackage(PTT_APP_PACKAGE_NAME);
        intent.putExtra(PTT_INTENT_ADDRESS_EXTRA, address.getUserName());
        context.sendBroadcast(intent);
    }

    public static boolean isPttApplicationAvailable(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, and
            // that case is returned as false.
            context.getPackageManager().getPackageInfo(PTT_APP_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

}
