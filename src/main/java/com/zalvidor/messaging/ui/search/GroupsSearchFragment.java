/*
 * Supplies the groups search page, the same list fragment as the contacts page but with the
 * "Groups" contact type in its arguments; queries go to acquireSuggestionsForQuery, and the title
 * and icon label its tab.
 */
package com.zalvidor.messaging.ui.search;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zalvidor.messaging.R;
import com.zalvidor.messaging.ui.contacts.ContactsListFragment;

public class GroupsSearchFragment extends BaseSearchableFragment<ContactsListFragment> {

  @Override
  @NonNull
  protected ContactsListFragment createFragment() {
    SearchContactsListFragment fragment = new SearchContactsListFragment();

    // Apart from title and icon, this argument is what separates this page from the individuals
    // page.
    fragment.setArguments(
        ContactsListFragment.putContactTypeToBundle(new Bundle(), "Groups"));
    return fragment;
  }

  @Override
  public void updateQuery(String newText) {
    getFragmentReference().acquireSuggestionsForQuery(newText);
  }

  @Override public int getTitle() {
    return R.string.filter_provisioned_groups;
  }

  @Override public int getIcon() {
    return R.drawable.ic_comm_group;
  }
}
