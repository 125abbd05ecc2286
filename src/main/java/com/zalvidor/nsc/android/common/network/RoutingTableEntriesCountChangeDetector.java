/*
 * Treats routing tables as changed only when their line counts differ, ignoring edits within
 * lines.
 */
package com.zalvidor.nsc.android.common.network;

public class RoutingTableEntriesCountChangeDetector extends RoutingChangeDetector{
	@Override
	protected boolean areRoutingTablesDifferent(ParsedFile previousData,ParsedFile newData) {
		return previousData.getLineCount() != newData.getLineCount();
	}	
}
