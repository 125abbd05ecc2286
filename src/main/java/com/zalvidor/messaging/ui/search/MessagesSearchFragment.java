/*
 * Supplies the message search page, a FilterConversationsListFragment that receives each query
 * through changeSearchQuery, plus the title and icon for its tab.
 */
package com.zalvidor.messaging.ui.search;

import android.support.annotation.NonNull;

import com.zalvidor.messaging.R;
import com.zalvidor.messaging.ui.conversations.FilterConversationsListFragment;

public class MessagesSearchFragment extends BaseSearchableFragment<FilterConversationsListFragment> {

  @Override
  @NonNull
  protected FilterConversationsListFragment createFragment() {
    return new FilterConversationsListFragment();
  }

  @Override
  protected void updateQuery(String newText) {
    // Reached from the base class only while a fragment is held, so the reference is set.
    getFragmentReference().changeSearchQuery(newText);
  }

  @Override public int getTitle() {
    return R.string.filter_messages;
  }

  @Override public int getIcon() {
    return R.drawable.ic_comm_conversations;
  }
}
