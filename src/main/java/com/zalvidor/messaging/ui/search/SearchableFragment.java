/*
 * Contract for a recreatable, query-driven search page with tab title and icon.
 */
package com.zalvidor.messaging.ui.search;

import android.app.Fragment;

public interface SearchableFragment {
  Fragment getFragment();

  void destroyFragment();

  void setSearchQuery(CharSequence text);

  int getTitle();

  int getIcon();
}
