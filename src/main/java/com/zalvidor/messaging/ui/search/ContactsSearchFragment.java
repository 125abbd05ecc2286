/*
 * Supplies the individual-contacts search page: a SearchContactsListFragment whose arguments carry
 * the "Individuals" contact type, with queries passed to its acquireSuggestionsForQuery and a
 * title and icon for its tab.
 */
package com.zalvidor.messaging.ui.search;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalvidor.messaging.R;
import com.zalvidor.messaging.ui.contacts.ContactsListFragment;

public class ContactsSearchFragment extends BaseSearchableFragment<ContactsListFragment> {

  @Override
  @NonNull
  protected ContactsListFragment createFragment() {
    SearchContactsListFragment fragment = new SearchContactsListFragment();

    fragment.setArguments(
        ContactsListFragment.putContactTypeToBundle(new Bundle(), "Individuals"));
    return fragment;
  }

  @Override
  public void updateQuery(String newText) {
    // The base class calls this only while it holds a fragment.
    getFragmentReference().acquireSuggestionsForQuery(newText);
  }

  @Override public int getTitle() {
    return R.string.filter_individual_contacts;
  }

  @Override public int getIcon() {
    return R.drawable.ic_comm_person;
  }
}
