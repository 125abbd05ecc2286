/*
 * No-op IRecipientsManager that ContactsListFragment uses until a real one is set: it stores
 * nothing, reports no contact chosen and gives an empty search query.
 */
package com.zalvidor.messaging.ui.contacts;

import android.widget.ListView;

import com.zalvidor.messaging.ui.newmessage.IRecipientsManager;

public class NullRecipientManager implements IRecipientsManager{
    @Override public void addRecipient(Contact recipient) {
    }

    @Override public void removeRecipient(Contact recipient) {
    }

    @Override public boolean isContactChosen(Contact recipient) {
        return false;
    }

    @Override public void setScrollListener(ListView listView) {

    }

    @Override public String getSearchQuery() {
        return "";
    }
}
