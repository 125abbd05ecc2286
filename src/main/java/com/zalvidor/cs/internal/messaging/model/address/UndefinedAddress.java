/*
 * Fallback address that MsiAddressFactory builds when a string matches no format or a JID is
 * empty. It uses UndefinedAddressFormats, with UNDEFINED_FIELD as its user name field.
 */
package com.zalvidor.cs.internal.messaging.model.address;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.format.AbstractMsiAddressFormats;
import com.zalvidor.cs.internal.messaging.model.address.format.UndefinedAddressFormats;

public class UndefinedAddress extends MsiAddress {
    /**
     * Shared by every instance, like the formats objects of the other address classes.
     */
    public static final UndefinedAddressFormats addressFormats = new UndefinedAddressFormats();

    private UndefinedAddress() {
    }

    public UndefinedAddress(String address, boolean isJidFormat) {
        super(address, isJidFormat);
    }

    @Override
	public AbstractMsiAddressFormats getAddressFormats() {
        return addressFormats;
    }

    @Override
	public String getUserName() {
        return getFieldValue(getUserNameField());
    }

    @Override
	public String getUserNameField() {
        return "UNDEFINED_FIELD";
    }
}
