/*
 * Describes one network connection as a bitmask of radio access technologies plus an APN name and
 * a care-of IP address. The RAT constants are distinct single bits, so several can be OR'ed into
 * ratBit, and the static isLte and isLteOnly tests read such masks. Equality and hashing agree
 * with each other: both fold APN case the same way and compare the address and RAT bits exactly.
 */
package com.zalvidor.nsc.common.common.connmgr;

public class ConnectionStatus {
	public static final int RAT_NO_NETWORK      = 0x00;
	public static final int RAT_LTE_PUBLIC_SAFETY = 0x01;
	public static final int RAT_CDMA_WAN         = 0x02;
	public static final int RAT_LTE_COMMERCIAL  = 0x04;
	public static final int RAT_WIFI_WAN     = 0x08;
	public static final int RAT_GSM_WAN    = 0x10;

	/**
	 * Shared instance with no RAT bits set and empty strings; the no-argument constructor builds a
	 * value equal to it.
	 */
	public static final ConnectionStatus CONNECTION_STATUS_NO_NETWORK = new ConnectionStatus((short) RAT_NO_NETWORK, "", "");
	
	private short ratBit; // OR in the RAT values from above to specify one or more RATs
	private String apnName;
	private String coaIpAddress;

	public ConnectionStatus() {
	    this((short) RAT_NO_NETWORK, "", "");
	}
	
	public ConnectionStatus(short ratBit, String apnName, String coaIpAddress) {
		this.ratBit = ratBit;
		this.apnName = apnName;
		this.coaIpAddress = coaIpAddress;
	}
	
	public short getRatBit() { 
		return ratBit; 
	}
	
	public void setRatBit(short ratBit) { 
		this.ratBit = ratBit; 
	}
	
	public String getApnName() { 
		return apnName; 
	}
	
	public void setApnName(String apnName) {
		this.apnName = apnName;
	}

	public String getCoaIpAddress() { 
		return coaIpAddress;  
	}

	public void setCoaIpAddress(String coaIpAddress) {
		this.coaIpAddress = coaIpAddress;
	}
	
	public boolean isLte() {
		return isLte(ratBit);
	}

	public static boolean isLte(int ratBit) {
		// True if either LTE bit is present, even alongside other bits, so 0x05 (both LTE kinds)
		// and 0x0C (commercial LTE plus WiFi) both pass.
		return (ratBit & (RAT_LTE_COMMERCIAL | RAT_LTE_PUBLIC_SAFETY)) != 0;
	}
	
	public static boolean isLteOnly(int ratBit) {
		// Exact match, so a mask that mixes an LTE bit with any other bit, such as 0x0C, fails,
		// and 0x00 fails too.
		return (ratBit == RAT_LTE_PUBLIC_SAFETY || ratBit == RAT_LTE_COMMERCIAL);
	}
	
	public String toString() {
		return "LTEStatus: [RAT=" + ratBit + ", CoA IP=" + coaIpAddress + ", APN=" + apnName + "]";
	}
	
	public int hashCode() {
		int result = 1;
		// APN hashing folds case so that it agrees with equalsIgnoreCase in equals, and "Internet"
		// and "INTERNET" hash alike.
		result = 31 * result + (apnName == null ? 0 : caseInsensitiveHash(apnName));
		result = 31 * result + (coaIpAddress != null ? coaIpAddress.hashCode() : 0);
		result = 31 * result + ratBit;
		return result;
	}

	private static int caseInsensitiveHash(String s) {
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			// Upper- then lower-casing each char maps letters that differ only in case to the same
			// value before they are mixed in.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}

	public boolean equals(Object obj) {
		boolean ret = true;
		
		if (this == obj) {
			return true;
		}
		
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		
		ConnectionStatus other = (ConnectionStatus) obj;
		
		if (this.apnName == null) {
			if (other.apnName != null) {
				return false;
			}
		} else {
			// equalsIgnoreCase returns false for a null argument, so a set APN never equals an
			// unset one.
			if (!this.apnName.equalsIgnoreCase(other.apnName)) {
				return false;
			}
		}
		
		if (this.coaIpAddress == null) {
			if (other.coaIpAddress != null) {
				return false;
			}
		} else {
			if (!this.coaIpAddress.equals(other.coaIpAddress)) {
				return false;
			}
		}
		
		if (this.ratBit != other.ratBit) {
			return false;
		}
		
		return ret;
	}
}
