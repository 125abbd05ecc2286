package com.zalvidor.cs.internal.messaging.ui;

/**
 * Action and extra keys shared between apps. Sender and receiver match these strings exactly, so
 * changing any value breaks callers built against the old one. When several group uns ids are
 * joined into one unsIds field, they are separated by a single space, so an id that contains a
 * space would be split. The deprecated device class, device id and user id extras use a different
 * key prefix from the other extras.
 */
public interface MessagingUi {

    /**
     *<p> Intent action to be invoked if Messaging UI is present on this
     * device./p>
     */
    String COMPOSE_MESSAGE_INTENT_ACTION = "com.zalvidor.messaging.intent.ACTION_COMPOSE_MESSAGE";

    /**
     *<p> Separator that should be used when concatenating unson ids of multiple groups in unsIds field of MSIAddress object./p>
     */
    String CONCATENATED_ADDRESSES_UNS_ID_SEPARATOR = " ";

    /**
     *<p> Extra field containing MSIAddress object value into which Unson Id of recipient individual or group should be placed./p>
     */
    String COMPOSE_MESSAGE_MSIADDRESS_EXTRA = "com.zalvidor.messaging.intent.COMPOSE_MESSAGE_MSIADDRESS_EXTRA";

	/**
     *<p> Extra field containing MSIAddressList object value into which Unson Ids of recipient individuals or
     * groups should be placed./p>
     */
    String COMPOSE_MESSAGE_MSIADDRESSLIST_EXTRA = "com.zalvidor.messaging.intent.COMPOSE_MESSAGE_MSIADDRESSLIST_EXTRA";

    /**
     * <p> Extra field which may contain one or more string representations of phone number (sds, msi, or alias
     * address) into which Unson Ids of recipient individuals or groups should be placed./p>
     */
    String COMPOSE_MESSAGE_ADDRESS_EXTRA = "com.zalvidor.messaging.intent.COMPOSE_MESSAGE_STRINGADDRESS_EXTRA";

    /**
     * <p> Extra field containing String text, which will be used as message text for new message./p>
     */
    String COMPOSE_MESSAGE_TEXT_EXTRA = "com.zalvidor.messaging.intent.COMPOSE_MESSAGE_TEXT_EXTRA";

    /**
     * <p> Extra field containing integer value which represents UNSid of recipient./p>
     */
    String COMPOSE_MESSAGE_RAW_UNSIDS_EXTRA = "com.zalvidor.messaging.intent.COMPOSE_MESSAGE_RAW_UNSIDS_EXTRA";

    /**
     * <p> Extra field containing class of recipient's device (calculated from CAI).  For example, "8607" ../p>
     */
    @Deprecated
    String COMPOSE_MESSAGE_EXTRA_DEVICE_CLASS = "com.zalvidor.mgm.deviceClass";

    /**
     * <p> Extra field containing device id of recipient's device (calculated from CAI)../p>
     */
    @Deprecated
    String COMPOSE_MESSAGE_EXTRA_DEVICE_ID = "com.zalvidor.mgm.deviceId";

    /**
     * <p> Extra field containing user id of recipient's device (calculated from CAI)./p>
     */
    @Deprecated
    String COMPOSE_MESSAGE_EXTRA_USER_ID = "com.zalvidor.mgm.userId";
}
