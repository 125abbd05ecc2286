/*
 * Represents an Astro device address that uses the shared AstroDeviceAddressFormats for parsing
 * and building, with USER_ID_FIELD as its user name field.
 */
package com.zalvidor.cs.internal.messaging.model.address;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.format.AbstractMsiAddressFormats;
import com.zalvidor.cs.internal.messaging.model.address.format.AstroDeviceAddressFormats;

public class AstroDeviceAddress extends MsiAddress 
{
	
	/**
	 * Shared by all instances, and read by MsiAddressFactory when it tests whether a string is a
	 * device address.
	 */
	public static final AstroDeviceAddressFormats addressFormats = new AstroDeviceAddressFormats();
	private AstroDeviceAddress()
	{
	}
	public AstroDeviceAddress(String address, boolean isJidFormat)
	{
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
		return "USER_ID_FIELD";
	}
}
