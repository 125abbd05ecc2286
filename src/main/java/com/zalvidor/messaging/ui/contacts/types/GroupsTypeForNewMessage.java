/*
 * Group list variant for a new message: it runs the same query as provisioned groups, but its rows
 * are checkable and the group details icon is hidden.
 */
package com.zalvidor.messaging.ui.contacts.types;

public class GroupsTypeForNewMessage extends GroupsContactsType {

	public static final String CONTACT_TYPE = "GroupsForNewMessage";

	@Override
	public String getContactType() {
		return CONTACT_TYPE;
	}

	@Override
	public boolean isGroupDetailsIconVisible() {
		return false;
	}

	@Override
	public boolean isCheckable() {
		return true;
	}

	@Override
	public boolean isGroup() {
		return true;
	}
}
