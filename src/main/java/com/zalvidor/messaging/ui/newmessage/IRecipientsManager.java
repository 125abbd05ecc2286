/*
 * Actions a contacts list uses to add, remove and query chosen recipients, attach a scroll
 * listener and read the search query.
 */
package com.zalvidor.messaging.ui.newmessage;

import android.widget.ListView;

import com.zalvidor.messaging.ui.contacts.Contact;

public interface IRecipientsManager {
	public void addRecipient(Contact contact);
	public void removeRecipient(Contact contact);
	public boolean isContactChosen(Contact contact);
	public void setScrollListener(ListView scrollList);
	public String getSearchQuery();
}
