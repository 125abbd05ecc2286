/*
 * Represents an Astro site group address, built either from a JID or from a UNS ID plus extra
 * domain parts. Its user name joins two parsed fields.
 */
package com.zalvidor.cs.internal.messaging.model.address;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.format.AbstractMsiAddressFormats;
import com.zalvidor.cs.internal.messaging.model.address.format.AstroSiteGroupAddressFormats;

public class AstroSiteGroupAddress extends MsiAddress
{
	public static final AstroSiteGroupAddressFormats addressFormats = new AstroSiteGroupAddressFormats();
	private AstroSiteGroupAddress()
	{
	}
	public AstroSiteGroupAddress(String addressInMgmFormat, String additionalDomainParts)
	{
		// the address is given in UNS ID format, the domain is appended to it
		super(addressInMgmFormat,false,additionalDomainParts);
	}
	public AstroSiteGroupAddress(String address, boolean isJidFormat) {
		super(address, isJidFormat);
	}

	@Override
	public AbstractMsiAddressFormats getAddressFormats() {
		return addressFormats;
	}

	@Override
	public String getUserName() 
	{
		// Example: ZONE_ID "3" and SITE_ID_FIELD "17" give "3.17". getUserNameField below names
		// only ZONE_ID, so that field alone does not hold this result.
		return getFieldValue("ZONE_ID") + "." + getFieldValue("SITE_ID_FIELD");
	}

	@Override
	public String getUserNameField() 
	{
		return "ZONE_ID";
	}
}
