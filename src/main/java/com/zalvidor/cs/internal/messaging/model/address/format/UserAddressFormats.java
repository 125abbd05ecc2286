/*
 * Defines the user address layouts: the jid form is the user id field, an "@" separator, then the
 * agency domain field. The unsId form is the same sequence behind a leading "pres:" separator.
 * MsiAddressHelper.createUserUnsIdFromRawValues fills these fields by name.
 */
package com.zalvidor.cs.internal.messaging.model.address.format;

import com.zalvidor.cs.internal.messaging.Messaging;

/**
 * Address formats for {@link com.zalvidor.cs.internal.messaging.Messaging.AddressColumns.AddressType#ADDRESS_TYPE_USER}.
 */
public class UserAddressFormats extends AbstractMsiAddressFormats {
    /**
     * Key under which MsiAddressHelper.createUserUnsIdFromRawValues supplies the user id, so it
     * must match the field name added in both layouts.
     */
    public static final String USER_ID_FIELD = "USER_ID_FIELD";

    @Override
    protected void defineJidAddressFormat(AddressFormat jidAddressFormat) {
        jidAddressFormat.addField(USER_ID_FIELD);
        jidAddressFormat.addSeparator("@");
        // The agency domain field is named by a string literal, which must stay equal to the
        // "AGENCY_DOMAIN_NAME_FIELD" key that MsiAddressHelper puts in its value map.
        jidAddressFormat.addField("AGENCY_DOMAIN_NAME_FIELD");
    }

    @Override
    protected void defineUnsIdAddressFormat(AddressFormat unsIdAddressFormat) {
        unsIdAddressFormat.addSeparator("pres:");
        unsIdAddressFormat.addField(USER_ID_FIELD);
        unsIdAddressFormat.addSeparator("@");
        unsIdAddressFormat.addField("AGENCY_DOMAIN_NAME_FIELD");
    }


    @Override
    public Messaging.AddressColumns.AddressType addressType() {
        return Messaging.AddressColumns.AddressType.ADDRESS_TYPE_USER;
    }

}
