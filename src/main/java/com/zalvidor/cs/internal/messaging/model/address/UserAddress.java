/*
 * Represents a user address with the shared UserAddressFormats, whose user name is read from
 * USER_ID_FIELD. A third constructor also accepts extra domain parts.
 */
package com.zalvidor.cs.internal.messaging.model.address;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.format.AbstractMsiAddressFormats;
import com.zalvidor.cs.internal.messaging.model.address.format.UserAddressFormats;

public class UserAddress extends MsiAddress {
    public static final UserAddressFormats addressFormats = new UserAddressFormats();

    private UserAddress() {
    }

    public UserAddress(String address, boolean isJidFormat) {
        super(address, isJidFormat);
    }

    /**
     * Passes the extra domain parts on to MsiAddress. MsiAddressFactory builds users only with the
     * two-argument constructor, never with this one.
     */
    public UserAddress(String address, boolean isJidFormat, String additionalDomainParts) {
        super(address, isJidFormat, additionalDomainParts);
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
        return "USER_ID_FIELD";
    }
}
