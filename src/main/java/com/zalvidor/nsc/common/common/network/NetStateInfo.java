/*
 * Holds one routing check result: local address, target and optional redundant target, a routing
 * status, and a list of local IP addresses. Objects are mutable, and copyDataFrom overwrites one
 * with another's values.
 */
package com.zalvidor.nsc.common.common.network;

import java.util.ArrayList;
import java.util.List;

public class NetStateInfo {
	public static enum ROUTING_STATUS {ROUTABLE, NON_RESOLVABLE, NON_ROUTABLE };
	
	private String localAddress;
	private String targetAddress;
	/**
	 * Starts empty rather than null, and the three-argument constructor keeps it so.
	 */
	private String redundantTargetAddress = "";
	private ROUTING_STATUS routableStatus;
	private List<String> localIpAddresses;
	
	public NetStateInfo(String localAddr, String targetAddr, ROUTING_STATUS status) {
		localAddress = localAddr;
		targetAddress = targetAddr;
		routableStatus = status;
	}
	
	public NetStateInfo(String localAddr, String targetAddr, String redundantTargetAddr, ROUTING_STATUS status) {
		this(localAddr, targetAddr, status);
		redundantTargetAddress = redundantTargetAddr;
	}

	public String getLocalAddress() {
		return localAddress;
	}

	public void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	}

	public String getTargetAddress() {
		return targetAddress;
	}
	
	public String getRedundantTargetAddress() {
		return redundantTargetAddress;
	}

	public void setTargetAddress(String target) {
		targetAddress = target;
	}
	
	public void setRedundantTargetAddress(String address) {
		redundantTargetAddress = address;
	}
	
	/**
	 * False for NON_RESOLVABLE, NON_ROUTABLE and a null status.
	 */
	public boolean isRoutable() {
		return routableStatus == ROUTING_STATUS.ROUTABLE;
	}
	
	public ROUTING_STATUS getRoutingStatus() {
		return routableStatus;
	}
	
	public void setRoutableStatus(ROUTING_STATUS status) {
		this.routableStatus = status;
	}

	@Override
	public String toString() {
		// The redundant target and local IP list are left out.
		return "Address: " + localAddress + 
				", TargetAddress: " + targetAddress + 
				", Routable Flag: " + routableStatus;		
	}
	
	public void setLocalIPAddresses(List<String> addrList) {
		// Copies into a new list, so later changes to addrList do not show here; a null addrList
		// throws.
		localIpAddresses = new ArrayList<String>();
		for(int i=0; i < addrList.size(); i++) {
			localIpAddresses.add(addrList.get(i));
		}
	}

	public List<String> getLocalIpAddresses() {
		// Returns the internal list itself, so caller edits change this object.
		if (localIpAddresses == null) {
			localIpAddresses = new ArrayList<String>();
		}
		return localIpAddresses;
	}
	
	public void copyDataFrom(NetStateInfo info) {
		localAddress = info.localAddress;
		routableStatus = info.routableStatus;
		targetAddress = info.targetAddress;
		// redundantTargetAddress is not copied and keeps its current value; the list is copied so
		// the two objects never share it.
		localIpAddresses = (info.localIpAddresses == null ? new ArrayList<String>() : 
															new ArrayList<String>(info.localIpAddresses));
	}
}
