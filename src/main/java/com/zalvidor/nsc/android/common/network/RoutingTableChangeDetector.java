/*
 * Treats routing tables as changed when their MD5 digests differ, so any edit to any line counts.
 */
package com.zalvidor.nsc.android.common.network;

public class RoutingTableChangeDetector extends RoutingChangeDetector{
	@Override
	protected boolean areRoutingTablesDifferent(ParsedFile previousData,ParsedFile newData) {
		return !previousData.getMD5().equals(newData.getMD5());
	}	
}
