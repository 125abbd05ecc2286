/*
 * Represents an application group address. Its formats come from one shared
 * ApplicationGroupAddressFormats instance, and its user name is the GROUP_NAME field. A parcel
 * rebuilds an instance by reading the type, the JID string and the ignored flag, then asking
 * MsiAddressFactory for the address.
 */
package com.zalvidor.cs.internal.messaging.model.address;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvidor.cs.internal.messaging.Messaging.AddressColumns.AddressType;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.format.AbstractMsiAddressFormats;
import com.zalvidor.cs.internal.messaging.model.address.format.ApplicationGroupAddressFormats;

public class ApplicationGroupAddress extends MsiAddress
{
	/**
	 * One formats object is shared by every instance, and MsiAddressFactory uses it to test
	 * whether a string is an application group address.
	 */
	public static final ApplicationGroupAddressFormats addressFormats = new ApplicationGroupAddressFormats();
	private ApplicationGroupAddress()
	{
	}
	public ApplicationGroupAddress(String address, boolean isJidFormat) {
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
	public static final Parcelable.Creator<ApplicationGroupAddress> CREATOR = new Parcelable.Creator<ApplicationGroupAddress>()
	{
		@Override
		public ApplicationGroupAddress createFromParcel(Parcel source)
		{
			// Parcel reads must follow the write order: type ordinal, JID string, then the ignored
			// flag as an int, where any non-zero value means ignored.
			AddressType addressType = AddressType.getFromOrdinal(source.readInt());
			String jidFormat = source.readString();
			Boolean addressIgnored = (source.readInt()!=0);
			
			// If the factory already holds an instance for this JID it returns that one, so the
			// ignored flag below is set on that shared object.
			ApplicationGroupAddress address = (ApplicationGroupAddress) MsiAddressFactory.createAddressUsingJidFormat(jidFormat, addressType);
			address.setAddressIgnored(addressIgnored);
			return address;
		}

		@Override
		public ApplicationGroupAddress[] newArray(int size)
		{
			return new ApplicationGroupAddress[size];
		}
	};

}
