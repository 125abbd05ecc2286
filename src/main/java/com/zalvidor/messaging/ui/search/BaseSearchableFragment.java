/*
 * Wraps a search page fragment so the fragment can be dropped and rebuilt while its last query is
 * kept. destroyFragment clears the fragment, and getFragment recreates it on demand and replays
 * the stored query through updateQuery, which subclasses forward to the concrete fragment.
 */
package com.zalvidor.messaging.ui.search;

import android.app.Fragment;
import android.support.annotation.NonNull;

public abstract class BaseSearchableFragment<T extends Fragment> implements SearchableFragment {
  /**
   * Runs before any subclass constructor body, so createFragment must not rely on subclass fields.
   */
  private T fragment = createFragment();
  private String query;

  protected BaseSearchableFragment() {
    initialize();
  }

  protected void initialize() {
  }

  @Override
  public void destroyFragment() {
    fragment = null;
  }

  @Override
  public T getFragment() {
    if (fragment == null) {
      fragment = createFragment();
      // Called after the assignment because subclasses reach the fragment through
      // getFragmentReference.
      updateQuery(query);
    }
    return fragment;
  }

  protected T getFragmentReference() {
    return fragment;
  }

  @NonNull protected abstract T createFragment();

  protected abstract void updateQuery(String newText);

  @Override public final void setSearchQuery(CharSequence text) {
    // text must be non-null. While the fragment is destroyed the query is only stored, and
    // getFragment replays it.
    query = text.toString();
    if (fragment != null) {
      updateQuery(query);
    }
  }
}
