package com.zalvidor.cs.internal.messaging.model.helper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.cs.internal.messaging.model.address.format.ApplicationGroupAddressFormats;
import com.zalvidor.cs.internal.messaging.model.address.format.UserAddressFormats;
import com.zalvidor.cs.internal.mgm.Mgm;
import com.zalvidor.cs.internal.mgm.MgmContract;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;
import com.zalvidor.cs.internal.mgm.model.MgmIndividual;

import java.util.Map;

/**
 * Helper to get all data that can be derived from MsiAddress.
 */
public class MsiAddressHelper {
    /**
     * Log tag used when normalizeMgmIdToMessagingAddress meets a malformed LMR address.
     */
    @SuppressWarnings("PMD")
    private static final String TAG = MsiAddressHelper.class.getSimpleName();

    /**
     * @param mgmGroup mgm group
     * @param agencyDomainName the agency domain this address belongs to
     * @return messaging address
     */
    public static MsiAddress getAddressFromMgm(MgmGroup mgmGroup, String agencyDomainName) {
        String mgmUnsId = mgmGroup.getUnsId();
        Messaging.AddressColumns.AddressType addressType = getAddressTypeFromMgmGroupType(mgmGroup.getGroupResourceType());
        // Only the group variant passes an agency domain to the factory; the individual variant
        // below calls the overload without one.
        return MsiAddressFactory.createAddressUsingUnsIdFormat(mgmUnsId, addressType, agencyDomainName);
    }

    /**
     * @param mgmIndividual mgm indvidual
     * @return messaging address
     */
    public static MsiAddress getAddressFromMgm(MgmIndividual mgmIndividual) {
        String mgmUnsId = mgmIndividual.getUnsId();
        Messaging.AddressColumns.AddressType addressType = getAddressTypeFromMgmIndividualType(mgmIndividual.getResourceType());
        return MsiAddressFactory.createAddressUsingUnsIdFormat(mgmUnsId, addressType);
    }

    /**
     * @param msiAddress addr
     * @return {@code true} if {@code addr} is attachment-capable,
     * {@code false} if it is not.
     */
    public static boolean isAttachmentCapable(MsiAddress msiAddress) {
        boolean isAttachmentCapable;
        // Only the three LMR types are marked not attachment-capable; user, group and undefined
        // addresses fall to the default and return true.
        switch (msiAddress.getAddressType()) {
            case ADDRESS_TYPE_LMR_TG:
            case ADDRESS_TYPE_LMR_DEVICE:
            case ADDRESS_TYPE_LMR_SITE_GROUP:
                isAttachmentCapable = false;
                break;
            default: {
                isAttachmentCapable = true;
                break;
            }
        }
        return isAttachmentCapable;
    }

    public static Messaging.AddressColumns.AddressType getAddressTypeFromMgmIndividualType(MgmContract.IndividualResourceType individualResourceType) {
        // Starts as UNDEFINED, so any enum constant without a case here yields
        // ADDRESS_TYPE_UNDEFINED. A null argument makes the enum switch throw
        // NullPointerException.
        Messaging.AddressColumns.AddressType addressType = Messaging.AddressColumns.AddressType.ADDRESS_TYPE_UNDEFINED;

        switch (individualResourceType) {
            case LMR_ASTRO_DEVICE:
                addressType = Messaging.AddressColumns.AddressType.ADDRESS_TYPE_LMR_DEVICE;
                break;
            case LMR_TETRA_DEVICE:
                addressType = Messaging.AddressColumns.AddressType.ADDRESS_TYPE_LMR_DEVICE;
                break;
            case USER:
                addressType = Messaging.AddressColumns.AddressType.ADDRESS_TYPE_USER;
                break;
            case UNDEFINED:
                addressType = Messaging.AddressColumns.AddressType.ADDRESS_TYPE_UNDEFINED;
                break;
        }
        return addressType;
    }

    /**
     * Same mapping scheme as for individuals: unlisted constants stay UNDEFINED and a null
     * argument throws NullPointerException.
     */
    public static Messaging.AddressColumns.AddressType getAddressTypeFromMgmGroupType(MgmContract.GroupResourceType groupResourceType) {
        Messaging.AddressColumns.AddressType addressType = Messaging.AddressColumns.AddressType.ADDRESS_TYPE_UNDEFINED;

        switch (groupResourceType) {
            case APPLICATION_GROUP:
                addressType = Messaging.AddressColumns.AddressType.ADDRESS_TYPE_APPLICATION_GROUP;
                break;
            case STATIC_GROUP:
                addressType = Messaging.AddressColumns.AddressType.ADDRESS_TYPE_STATIC_GROUP;
                break;
            case P25_TALKGROUP:
                addressType = Messaging.AddressColumns.AddressType.ADDRESS_TYPE_LMR_TG;
                break;
            case P25_SITEGROUP:
                addressType = Messaging.AddressColumns.AddressType.ADDRESS_TYPE_LMR_SITE_GROUP;
                break;
            case UNDEFINED:
                addressType = Messaging.AddressColumns.AddressType.ADDRESS_TYPE_UNDEFINED;
                break;
        }
        return addressType;
    }

    public static String normalizeMgmIdToMessagingAddress(String unsIdBareAddress, Messaging.AddressColumns.AddressType addressType, String amsId, String domain) {

        // The whole unsId, domain part included, is lowercased before splitting, so the result is
        // lowercase even when no rewrite applies.
        String normalizedMgmIdAddress = unsIdBareAddress.toLowerCase();

        String[] unsidParts;

        switch (addressType) {
            case ADDRESS_TYPE_APPLICATION_GROUP:
            case ADDRESS_TYPE_STATIC_GROUP:
            case ADDRESS_TYPE_USER:
            case ADDRESS_TYPE_UNDEFINED:
                // normalizedMgmIdAddress is same as unsid for these types
                break;
            case ADDRESS_TYPE_LMR_TG:
                // pres:tgzoneguid.tgsiteguid.tgalias@
                unsidParts = normalizedMgmIdAddress.split(MsiAddressHelper.AT_AND_DOT_REGEX);
                if (unsidParts.length == 3) {
                    normalizedMgmIdAddress = unsidParts[2] + MsiAddressHelper.AT + amsId + "." + domain;
                } else {
                    Log.e(TAG, "malformed Astro p25 LMR TG  address:" + normalizedMgmIdAddress);
                }
                break;

            case ADDRESS_TYPE_LMR_SITE_GROUP:
                // pres:zoneId.SiteAlias@
                unsidParts = normalizedMgmIdAddress.split(MsiAddressHelper.AT_AND_DOT_REGEX);
                if (unsidParts.length == 4) {
                    String zoneId = unsidParts[2];
                    String siteAlias = unsidParts[3];
                    normalizedMgmIdAddress = zoneId + "." + siteAlias + MsiAddressHelper.AT + amsId + "." + domain;
                } else {
                    Log.e(TAG, "malformed Astro p25 LMR TG  address:" + normalizedMgmIdAddress);
                }
                break;

            case ADDRESS_TYPE_LMR_DEVICE:

                // pres:zoneId.siteId.UnitId@zoneId.siteId.amsId
                String[] parts = normalizedMgmIdAddress.split(MsiAddressHelper.AT);
                if (parts.length == 2) {
                    String unsSuffix = parts[1];
                    String[] idParts = parts[0].split(MsiAddressHelper.DOT_REGEX);
                    if (idParts.length == 3) {
                        normalizedMgmIdAddress = idParts[2] + MsiAddressHelper.AT + amsId + "." + unsSuffix;

                    } else {
                        Log.e(TAG, "malformed Astro p25 LMR device address:" + normalizedMgmIdAddress);
                    }
                } else {
                    Log.e(TAG, "malformed Astro p25 LMR device address:" + normalizedMgmIdAddress);
                }

                break;
            default:
                break;
        }
        // Malformed LMR input is logged and returned lowercased but otherwise unchanged. A null
        // unsIdBareAddress throws NullPointerException at toLowerCase.
        return normalizedMgmIdAddress;
    }

    /**
     * Finds the display name for the given {@link MsiAddress}
     *
     * @param cr resolver
     * @return String name or original string if none found
     */
    public static String getNameFromMsiAddress(ContentResolver cr, MsiAddress addr) {
        // isAnyGroup picks the groups table or the individuals table, and the user name is used as
        // the normalized address to search for.
        return MsiAddressHelper.getNameFromNormalizedAddress(cr, addr.isAnyGroup(), addr.getUserName());
    }

    /**
     * Finds the display name for the given normalized (i.e. without shared_address) address.
     * <p>
     * <strong>Important:</strong> LIKE wildcard characters in the address are not escaped.
     *
     * @param cr resolver
     * @return String name or original string if none found
     */
    public static String getNameFromNormalizedAddress(ContentResolver cr, boolean isGroup, String normalizedAddress) {
        String displayName;
        // try-with-resources closes the cursor once the name is read. A null cursor is allowed
        // here because getNameFromCursor handles null.
        if (isGroup) {
            try (Cursor groupsCursor = getMgmGroupsCursor(cr, normalizedAddress)) {
                displayName = getNameFromCursor(normalizedAddress, groupsCursor);
            }
        } else {
            try (Cursor usersCursor = getIndividualsCursor(cr, normalizedAddress)) {
                displayName = getNameFromCursor(normalizedAddress, usersCursor);
            }
        }
        return displayName;
    }

    private static Cursor getIndividualsCursor(ContentResolver cr, String normalizedAddress) {
        String[] columns = {"display_name"};
        String where = "uns_id LIKE ?"
                       + " OR uns_id LIKE ?";
        String[] whereArgs = {"%:" + normalizedAddress + MsiAddressHelper.AT + "%",
                              "%." + normalizedAddress + MsiAddressHelper.AT + "%"};
        return Mgm.getIndividualsCursor(cr, columns, where, whereArgs, null);
    }

    private static Cursor getMgmGroupsCursor(ContentResolver cr, String normalizedAddress) {
        String[] columns = {"display_name"};
        String where = "uns_id LIKE ?"
                       + " OR uns_id LIKE ?"
                       + " OR uns_id LIKE ?";
        String[] whereArgs = {"%:" + normalizedAddress + MsiAddressHelper.AT + "%",
                              "%." + normalizedAddress + MsiAddressHelper.AT + "%",
                              "%." + normalizedAddress};
        return Mgm.getMgmGroupsCursor(cr, columns, where, whereArgs, null);
    }

    private static String getNameFromCursor(String normalizedAddress, Cursor cursor) {
        String addr;
        // A name is used only when exactly one row matches. Zero rows, several ambiguous rows, a
        // null cursor, or an empty display_name all fall back to the normalized address.
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            addr = cursor.getString(0);
            if (TextUtils.isEmpty(addr)) {
                addr = normalizedAddress;
            }
        } else {
            addr = normalizedAddress;
        }
        return addr;
    }

    /**
     * Creates MsiAddress in unsId format for MsiAddressType.APPLICATION_GROUP
     * @param agencyDomainName the agency domain this address belongs to
     * @param alias the group name
     * @return addresses in unsId format
     */
    public static String createApplicationGroupUnsIdFromRawValues(String alias, String agencyDomainName) {
        // The map keys must equal the field names in the application group unsId layout, and a
        // fresh formats object is built on each call.
        Map<String, String> inputValues = new ArrayMap<>(2);
        inputValues.put("GROUP_NAME", alias);
        inputValues.put("AGENCY_DOMAIN_NAME_FIELD", agencyDomainName);
        ApplicationGroupAddressFormats applicationGroupAddressFormats = new ApplicationGroupAddressFormats();
        return applicationGroupAddressFormats.getUnsIdAddressFormat().getAddressToStringBuilder().buildFromValues(inputValues);
    }

    /**
     * Creates MsiAddress in unsId format for MsiAddressType.USER
     * @param userId the user name
     * @param agencyDomainName the agency domain this address belongs to
     * @return addresses in unsId format
     */
    public static String createUserUnsIdFromRawValues(String userId, String agencyDomainName) {
        Map<String, String> inputValues = new ArrayMap<>(2);
        inputValues.put(UserAddressFormats.USER_ID_FIELD, userId);
        inputValues.put("AGENCY_DOMAIN_NAME_FIELD", agencyDomainName);
        // Uses the user unsId layout, so the result carries the "pres:" prefix, the user id, "@"
        // and the agency domain in that order.
        UserAddressFormats applicationGroupAddressFormats = new UserAddressFormats();
        return applicationGroupAddressFormats.getUnsIdAddressFormat().getAddressToStringBuilder().buildFromValues(inputValues);
    }

    /**
     * split takes a regex, so the dot is escaped. AT_AND_DOT_REGEX splits at either '@' or '.' for
     * talkgroups and site groups, while devices split first on AT and then on DOT_REGEX.
     */
    private static final String AT_AND_DOT_REGEX = "@|\\.";
    private static final String DOT_REGEX = "\\.";
    private static final String AT = "@";
}
