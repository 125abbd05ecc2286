/*
 * Abstract base for contact list types, each of which supplies the URI, selection, sort order,
 * type key and presence flag used to list contacts; rows default to being neither checkable nor a
 * group.
 */
package com.zalvidor.messaging.ui.contacts.types;

import android.net.Uri;

import com.zalvidor.messaging.ui.contacts.Contact;
import com.zalvidor.messaging.ui.contacts.ContactsActivity;
import com.zalvidor.messaging.ui.contacts.ContactsListAdapter;
import com.zalvidor.messaging.ui.contacts.ContactsListFragment;

public abstract class BaseContactsType implements ContactsActivity.ContactsActivitySetup, ContactsListFragment.ContactsListSetup,
		ContactsListAdapter.ContactListItemSetup {

	/**
	 * Owning contact; the factory assigns it after construction, and the group members type reads
	 * it for its title and query.
	 */
	public Contact mParent;

	public abstract String getContactType();

	public abstract String getSelection();

	public abstract String getSortOrder();

	public abstract Uri getUri();

	public abstract boolean isShowingPresence();

	@Override
	public boolean isCheckable() {
		return false;
	}

	@Override
	public boolean isGroup() {
		return false;
	}
}
