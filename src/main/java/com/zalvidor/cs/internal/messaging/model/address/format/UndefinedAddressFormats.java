/*
 * Gives the undefined address type its jid and unsId layouts, each made of the single placeholder
 * field UNDEFINED_FIELD with no separators. The define hooks are overridden from
 * AbstractMsiAddressFormats, and addressType ties this set of layouts to ADDRESS_TYPE_UNDEFINED.
 */
package com.zalvidor.cs.internal.messaging.model.address.format;

import com.zalvidor.cs.internal.messaging.Messaging;

/**
 * Address formats for {@link com.zalvidor.cs.internal.messaging.Messaging.AddressColumns.AddressType#ADDRESS_TYPE_UNDEFINED}.
 */
public class UndefinedAddressFormats extends AbstractMsiAddressFormats {
    /**
     * Field name for string that does nothing.
     */
    public static final String UNDEFINED_FIELD = "UNDEFINED_FIELD";

    @Override
    protected void defineJidAddressFormat(AddressFormat jidAddressFormat) {
        jidAddressFormat.addField(UNDEFINED_FIELD);
    }

    @Override
    protected void defineUnsIdAddressFormat(AddressFormat unsIdAddressFormat) {
        unsIdAddressFormat.addField(UNDEFINED_FIELD);
    }


    @Override
    public Messaging.AddressColumns.AddressType addressType() {
        return Messaging.AddressColumns.AddressType.ADDRESS_TYPE_UNDEFINED;
    }

}
