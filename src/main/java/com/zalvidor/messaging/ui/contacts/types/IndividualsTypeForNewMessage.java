/*
 * Checkable variant of the individuals list; its query, title and presence behaviour are
 * inherited.
 */
package com.zalvidor.messaging.ui.contacts.types;

public class IndividualsTypeForNewMessage extends IndividualsContactsType {
	public static final String CONTACT_TYPE = "IndividualsForNewMessage";

	@Override
	public String getContactType() {
		return CONTACT_TYPE;
	}

	@Override
	public boolean isCheckable() {
		return true;
	}
}
