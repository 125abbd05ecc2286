/*
 * Mutable holder for a connection's connected flag, network type and detailed type; the int codes
 * get their meaning from callers, and toString prints all three.
 */
package com.zalvidor.nsc.common.common.connmgr;

public class ConnectivityInfo {

	/**
	 * These defaults are overwritten by the only constructor.
	 */
	boolean status = false;
	int type = 0;
	int detailedType = 0;
	
	public ConnectivityInfo(boolean status, int type, int detailedType) {
		this.status = status;
		this.type = type;
		this.detailedType = detailedType;
	}
	
	public boolean isConnected() {
		return this.status;
	}

	public int getType() {
		return type;
	}

	public int getDetailedType() {
		return detailedType;
	}
	
	public void setConnectStatus(boolean b) {
		status = b;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setDetailedType(int type) {
		this.detailedType  = type;
	}
	
	public String toString() {
		String ans;
		ans = String.format("ConnectivityInfo: connected=%s, net_type=%d, net_detailed_type=%d ", status, type, detailedType);
		return ans;
	}
} // end class ConnectivityInfo
