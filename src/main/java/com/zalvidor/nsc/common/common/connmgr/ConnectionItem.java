/*
 * Holds one tag-length-value entry from connection-manager data, tied to an adapter index. The tag
 * decides whether the entry is read as a number or as text, and the static checks let callers
 * decide that before choosing a constructor.
 */
package com.zalvidor.nsc.common.common.connmgr;

public class ConnectionItem {

	public static final int TLV_TAG_ACTIVE_RAT = 0x04;
	public static final int TLV_TAG_REM_RAT_STATE = 0x08;

	private static final int TLV_TAG_LTE_APN_ID = 0x0D;
	private static final int TLV_TAG_LTE_BAND_CLASS = 0x66;

	private int index;
	private int length;
	private int tag;
	private String strValue;
	private int intValue;

	public ConnectionItem(int index, int length, int tag, String data) {
		this.index = index;
		this.length = length;
		this.tag = tag;
		this.strValue = data;
	}

	/**
	 * Only intValue is set, so strValue stays null; the String constructor likewise leaves
	 * intValue at 0.
	 */
	public ConnectionItem(int index, int length, int tag, int data) {
		this.index = index;
		this.length = length;
		this.tag = tag;
		this.intValue = data;
	}

	public static boolean isTypeString(int tag) {
		return !isTypeInt(tag);
	}

	/**
	 * Tags 0x04 through 0x08 and 0x0D through 0x66 are numeric; every other tag, e.g. 0x01 or
	 * 0x0A, counts as a string.
	 */
	public static boolean isTypeInt(int tag) {
		return (tag >= TLV_TAG_ACTIVE_RAT && tag <= TLV_TAG_REM_RAT_STATE)
				|| (tag >= TLV_TAG_LTE_APN_ID && tag <= TLV_TAG_LTE_BAND_CLASS);
	}

	public int getIndex() {
		return index;
	}

	public int getLength() {
		return length;
	}

	public int getTag() {
		return tag;
	}

	public String getStrValue() {
		return strValue;
	}

	public int getIntValue() {
		return intValue;
	}

	public boolean isTypeString() {
		return isTypeString(this.tag);
	}

	public boolean isTypeInt() {
		return isTypeInt(this.tag);
	}

	@Override
	public String toString() {
		String retval;
		// The format follows the tag, not the constructor used, so an int-tagged item built from a
		// String prints 0.
		if (this.isTypeInt()) {
			retval = String.format("## TAG: %s INDEX: %s LENGTH: %s DATA: %d", getTag(), getIndex(), getLength(),
					getIntValue());
		} else {
			retval = String.format("## TAG: %s INDEX: %s LENGTH: %s DATA: %s", getTag(), getIndex(), getLength(),
					getStrValue());
		}
		return retval;
	}
}
