/*
 * Parses a full JID string into a map of named fields using FullJidFormat, and rebuilds the string
 * from that map in toString. Equality compares field names and values, and the hash comes from the
 * rebuilt string. getBareJid joins the user and agency domain fields with "@".
 */
package com.zalvidor.cs.internal.messaging.model.address;

import android.text.TextUtils;

import com.zalvidor.cs.internal.messaging.model.address.format.FullJidFormat;

import java.util.Map;

/**
 * Class which contains a logic that allow parse/create addresses in full JID format.
 * 
 */
public class FullJidAddress
{
	/**
	 * Filled once in the constructor by the parser. getFieldsValues returns this same map, so
	 * changes made through it alter toString, equals and hashCode.
	 */
	Map<String, String> addressFieldsValues;
	public final static FullJidFormat addressFormat = new FullJidFormat();

	public FullJidAddress(String address)
	{
		setAddress(address);
	}

	private void setAddress(String address)
	{
		this.addressFieldsValues = addressFormat.getParser().getFieldsValues(address);
	}

	public String getFieldValue(String field)
	{
		return addressFieldsValues.get(field);
	}

	public Map<String, String> getFieldsValues()
	{
		return addressFieldsValues;
	}

	@Override
	public String toString()
	{
		return addressFormat.getAddressToStringBuilder().buildFromValues(addressFieldsValues);
	}

	public static boolean isFullJid(String jid)
	{
		return addressFormat.getParser().isAddressInFormat(jid);
	}

	public String getBareJid()
	{
		return getFieldValue("USER_FIELD")
				+ "@"
				+ getFieldValue("AGENCY_DOMAIN_NAME_FIELD");
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if ((o instanceof FullJidAddress) == false) return false;
		FullJidAddress secondAddress = (FullJidAddress) o;

		// both addresses must hold the same set of fields
		if (addressFieldsValues.keySet().equals(secondAddress.addressFieldsValues.keySet()) == false) return false;
		for (Map.Entry<String, String> entry : addressFieldsValues.entrySet())
		{
			// Key sets match here, so every field is compared by value.
			if (secondAddress.addressFieldsValues.containsKey(entry.getKey()))
			{
				String secondAddresValue = secondAddress.addressFieldsValues.get(entry.getKey());
				// TextUtils.equals treats two nulls as equal, so a field that is null in both maps
				// still matches.
				if (TextUtils.equals(entry.getValue(), secondAddresValue) == false) return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		String str = this.toString();
		return str == null ? 0 : str.hashCode();
	}
}
