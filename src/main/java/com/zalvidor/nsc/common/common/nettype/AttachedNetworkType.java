/*
 * Enumerates attached network kinds with bit-flag codes and converts incoming integer codes to
 * them through a separate lookup table.
 */
package com.zalvidor.nsc.common.common.nettype;

import java.util.HashMap;
import java.util.Map;

public enum AttachedNetworkType
{
	TYPE_NO_NETWORK_ATTACHED(0x0000),
	TYPE_3GPP_WLAN(0x0001),
	TYPE_3GPP_GERAN(0x0002),
	TYPE_3GPP_GPRS(0x0004),
	TYPE_3GPP_1xRTT(0x0008),
	TYPE_3GPP_UTRAN(0x0010),
	TYPE_3GPP2_EVDO(0x0020),
	TYPE_3GPP2_EVDO_A(0x0040),
	TYPE_3GPP_HSPA(0x0080),
	TYPE_3GPP_E_UTRAN(0x0100),
	TYPE_PS_LTE(0x0200),
	TYPE_3GPP2(0x0400);

	private static final String PREFIX = "TYPE_";
	/**
	 * Keys here differ from each constant's own code: valueOf(1) gives TYPE_PS_LTE, whose toInt()
	 * is 0x0200. GPRS, 1xRTT, EVDO and EVDO_A have no key.
	 */
	private static final Map<Integer, AttachedNetworkType> netTypeMap = new HashMap<Integer, AttachedNetworkType>()
	{
		private static final long serialVersionUID = 1L;

		{
			put(0,  TYPE_NO_NETWORK_ATTACHED);
			put(1,  TYPE_PS_LTE);
			put(2,  TYPE_3GPP2);	
			put(4,  TYPE_3GPP_E_UTRAN);
			put(8,  TYPE_3GPP_WLAN);
			put(16, TYPE_3GPP_GERAN);
			put(32, TYPE_3GPP_HSPA);
			put(64, TYPE_3GPP_UTRAN);
		}
	};

	private int netTypeInt;

	private AttachedNetworkType(int netTypeInt)
	{
		this.netTypeInt = netTypeInt;
	}

	public static AttachedNetworkType valueOf(int netTypeInt)
	{
		AttachedNetworkType value = netTypeMap.get(netTypeInt);
		// Unknown codes, such as 3, fall back to TYPE_NO_NETWORK_ATTACHED rather than null.
		if (value == null)
		{
			value = TYPE_NO_NETWORK_ATTACHED;
		}
		return value;
	}

	public String stringValue()
	{
		String strValue = toString();
		// Strips the prefix and swaps underscores for dashes: TYPE_3GPP_E_UTRAN becomes
		// "3GPP-E-UTRAN".
		return strValue.substring(PREFIX.length(), strValue.length()).replaceAll("_", "-");
	}
	
	public int toInt()
	{
		return netTypeInt;
	}
}
