package com.zalvidor.cs.internal.messaging.model.helper;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.FullJidAddress;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;

/**
 * Helper to get all data that can be derived from MsiAddress that are in Jid format and MsiAddress.
 */
public class MsiAddressJidHelper {
    /**
     * Holds static helpers only; not meant to be instantiated.
     */
    private MsiAddressJidHelper() {
    }

    public static final String JID_DIVIDER = "/";
    private static final String JID_MUC_ADDRESS_DEVICE_ID_DIVIDER = "/";
    public static final String EMPTY_STRING = "";
    private static final String AT = "@";

    /**
     * Build nickname for group chat conversation
     *
     * @param userName  userName
     * @param domain    domain
     * @param deviceUid deviceUid
     * @return user nickname in group conversation
     */
    public static String getOwnGroupConversationNickname(String userName, String domain, String deviceUid) {
        // E.g. "u1", "dom" and "dev7" give "u1@dom/dev7", which has the shape of a full JID.
        return userName + AT + domain + JID_MUC_ADDRESS_DEVICE_ID_DIVIDER + deviceUid;
    }

    /**
     * Get Author from jid string
     *
     * @param from            Jid address
     * @param conversationType chat type
     * @return author from group conversation
     */
    public static String getAuthorFromGroupJid(String from, Messaging.MessageBaseColumns.ConversationType conversationType) {
        String author;
        // A null sender gives "", and a sender that is not a full JID is returned unchanged.
        if (from == null) {
            author = EMPTY_STRING;
        } else if (FullJidAddress.isFullJid(from)) {
            // conversationType is dereferenced only for full JIDs; a null type there throws
            // NullPointerException.
            if (conversationType.equals(Messaging.MessageBaseColumns.ConversationType.CONVERSATION_TYPE_CHAT)) {
                author = new FullJidAddress(from).getBareJid();
            } else {
                String userName = new FullJidAddress(from).getFieldValue("RESOURCE_FIELD");
                // In group conversations the resource holds the member's nickname. If that
                // nickname is itself a full JID, such as "u1@dom/dev7", only its bare part
                // "u1@dom" is kept as the author.
                if (FullJidAddress.isFullJid(userName)) {
                    userName = new FullJidAddress(userName).getBareJid();
                }
                author = userName;
            }
        } else {
            author = from;
        }
        return author;
    }

    /**
     * Creates a {@link MsiAddress} from a string address formatted in xmpp jid format
     *
     * @param address address in xmpp jid format
     * @return a MsiAddress object corresponding to the passed address
     * @deprecated use {@link MsiAddressFactory#createAddressUsingJidFormat(String)}
     */
    @Deprecated
    public static MsiAddress getMsiAddressFromJidAddress(String address) {
        return MsiAddressFactory.createAddressUsingJidFormat(address);
    }

    /**
     * @param address addr
     * @return {@code true} if addr is a static or application group
     * chat, {@code false} if it is not.
     */
    public static boolean isXmppGroupChat(MsiAddress address) {
        // A null address counts as not a group chat.
        if (address != null) {
            Messaging.AddressColumns.AddressType addressType = address.getAddressType();
            if (Messaging.AddressColumns.AddressType.ADDRESS_TYPE_STATIC_GROUP.equals(addressType)
                    || Messaging.AddressColumns.AddressType.ADDRESS_TYPE_APPLICATION_GROUP.equals(addressType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param addressInJidFormat address in Jid format
     * @return username portion of the jid address
     */
    public static String getUsernameFromAddressInJidFormat(String addressInJidFormat) {
        return MsiAddressFactory.createAddressUsingJidFormat(addressInJidFormat).getUserName();
    }
}
