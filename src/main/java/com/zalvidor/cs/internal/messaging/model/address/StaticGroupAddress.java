/*
 * Represents a static group address with the shared StaticGroupAddressFormats, using the
 * GROUP_NAME field as its user name, the same field name the application group address uses.
 */
package com.zalvidor.cs.internal.messaging.model.address;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.format.AbstractMsiAddressFormats;
import com.zalvidor.cs.internal.messaging.model.address.format.StaticGroupAddressFormats;

public class StaticGroupAddress extends MsiAddress
{
	/**
	 * Shared by every instance; MsiAddressFactory tests its JID parser before any other JID
	 * parser.
	 */
	public static final StaticGroupAddressFormats addressFormats = new StaticGroupAddressFormats();
	
	private StaticGroupAddress() {
	}
	public StaticGroupAddress(String address, boolean isJidFormat) {
		super(address, isJidFormat);
	}

	@Override
	public AbstractMsiAddressFormats getAddressFormats() 
	{
		return addressFormats;
	}

	@Override
	public String getUserName()  
	{
		return getFieldValue(getUserNameField());
	}

	@Override
	public String getUserNameField()  
	{
		return "GROUP_NAME";
	}
}
