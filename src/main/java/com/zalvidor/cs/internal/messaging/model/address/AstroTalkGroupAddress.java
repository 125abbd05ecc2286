/*
 * Represents an Astro talk group address, built either from a JID or from a UNS ID with extra
 * domain parts, whose user name is the SG_ID_FIELD value.
 */
package com.zalvidor.cs.internal.messaging.model.address;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.format.AbstractMsiAddressFormats;
import com.zalvidor.cs.internal.messaging.model.address.format.AstroTalkGroupAddressFormats;

public class AstroTalkGroupAddress extends MsiAddress
{
	public static final AstroTalkGroupAddressFormats addressFormats = new AstroTalkGroupAddressFormats();
	
	private AstroTalkGroupAddress()
	{
	}
	/**
	 * MsiAddressFactory calls this for UNS ID input; the false flag marks the address as not being
	 * in JID form.
	 */
	public AstroTalkGroupAddress(String addressInMgmFormat,String additionalDomainParts)
	{
		// the address is given in UNS ID format, the domain is appended to it
		super(addressInMgmFormat,false,additionalDomainParts);
		
	}
	public AstroTalkGroupAddress(String address, boolean isJidFormat) {
		super(address, isJidFormat);
	}

	@Override
	public AbstractMsiAddressFormats getAddressFormats() {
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
		return "SG_ID_FIELD";
	}
}
