/*
 * Hosts three search pages (individual contacts, groups and messages) in a ViewPager, with
 * matching action-bar tabs and a search field. Each change in the field is trimmed and handed to
 * every page wrapper, which keeps the query and forwards it to its fragment when one exists. The
 * pager adapter gets fragments from the wrappers, so a recreated fragment gets the stored query
 * back. Tabs and pages keep each other in step, and contact clicks open a thread or the thread
 * panel.
 */
package com.zalvidor.messaging.ui.search;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.widget.SearchView;

import com.google.inject.Inject;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.ui.contacts.Contact;
import com.zalvidor.messaging.ui.contacts.ContactsListFragment;
import com.zalvidor.messaging.ui.conversations.ConversationsListController;
import com.zalvidor.messaging.ui.main.BaseActivity;
import com.zalvidor.messaging.ui.thread.threadpanel.JoinedMembersHelper;

public class SearchActivity extends BaseActivity implements SearchView.OnQueryTextListener,
                                                            ContactsListFragment.ContactsListFragmentCallback {

  private SearchableFragment contactsFragment;
  private SearchableFragment groupsFragment;
  private SearchableFragment messagesFragment;
  /**
   * The order fixes page and tab positions: index 0 is contacts, 1 is groups and 2 is messages.
   */
  private SearchableFragment[] fragments;

  ViewPager pager;
  private SearchPagerAdapter pagerAdapter;
  @Inject
  private ConversationsListController mController;

  /**
   * Maps pager positions onto the wrapper array and leaves fragment creation to each wrapper's
   * getFragment.
   */
  private final class SearchPagerAdapter extends FragmentStatePagerAdapter {
    public SearchPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override public Fragment getItem(int position) {
      return fragments[position].getFragment();
    }

    @Override public int getCount() {
      return fragments.length;
    }

    /**
     * Adds one tab per page in array order, so a tab's index equals its page index.
     */
    public void populateTabs(ActionBar actionBar, ActionBar.TabListener listener) {
      for (int i = 0; i < getCount(); i++) {
        actionBar.addTab(actionBar.newTab().setIcon(fragments[i].getIcon()).setText(fragments[i].getTitle()).setTabListener(listener));
      }
    }
  }

  /**
   * Keeps the selected tab in line with swipes between pages.
   */
  private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
    @Override public void onPageSelected(int position) {
      getActionBar().setSelectedNavigationItem(position);
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    pagerAdapter = new SearchPagerAdapter(getFragmentManager());

    // Must run before the pager gets an adapter and before the tabs are built, since both read the
    // fragments array.
    initializeFragments();

    setContentView(R.layout.search_activity);
    pager = (ViewPager) findViewById(R.id.search_pages);
    pager.setAdapter(new SearchPagerAdapter(getFragmentManager()));
    customizeActionBar(pager);
  }

  private void initializeFragments() {
    contactsFragment = new ContactsSearchFragment();
    groupsFragment = new GroupsSearchFragment();
    messagesFragment = new MessagesSearchFragment();
    fragments = new SearchableFragment[] {
        contactsFragment,
        groupsFragment,
        messagesFragment
    };
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops each wrapper's fragment reference, so a later getFragment builds a new one.
    contactsFragment.destroyFragment();
    groupsFragment.destroyFragment();
    messagesFragment.destroyFragment();
  }

  private void customizeActionBar(final ViewPager pager) {
    ActionBar actionBar = getActionBar();
    setupUpAndLogo(actionBar);
    setupSearchView(actionBar);
    pager.addOnPageChangeListener(mOnPageChangeListener);
    pagerAdapter.populateTabs(actionBar, new ActionBar.TabListener() {
      @Override public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

      }

      @Override public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        int position = tab.getPosition();
        // The check avoids a redundant page change when the tab was selected in response to a
        // swipe, since onPageSelected has already moved the tab.
        if (position != pager.getCurrentItem()) {
          pager.setCurrentItem(position);
        }
      }

      @Override public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

      }
    });
  }

  private void setupUpAndLogo(ActionBar actionBar) {
    // Tab navigation mode shows the tabs added by populateTabs, and the custom view holds the
    // search field that setupSearchView looks up.
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayUseLogoEnabled(true);
    actionBar.setLogo(android.R.drawable.ic_menu_search);
    actionBar.setCustomView(R.layout.search_bar);
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
  }

  private void setupSearchView(ActionBar actionBar) {
    SearchView searchView = (SearchView) actionBar.getCustomView().findViewById(R.id.search_bar);
    searchView.setQueryHint(getResources().getString(R.string.search_hint));
    searchView.setIconified(false);
    searchView.setOnQueryTextListener(this);
  }

  @Override public boolean onNavigateUp() {
    NavUtils.navigateUpFromSameTask(this);
    return true;
  }

  @Override
  public boolean onQueryTextChange(String newText) {
    // Trimmed so that leading or trailing spaces do not change the query that any page sees.
    newText = newText.trim();
    notifyTextChanged(contactsFragment, newText);
    notifyTextChanged(groupsFragment, newText);
    notifyTextChanged(messagesFragment, newText);

    // Returning true marks the change as handled by the activity.
    return true;
  }

  @Override
  public boolean onQueryTextSubmit(String query) {
    // Returning false leaves submit to the SearchView's default action, since searching already
    // follows each keystroke.
    return false;
  }

  @Override
  public void onContactListItemClick(Contact clickedContact) {
    // Item clicks go to the injected controller, and the details action opens the thread panel for
    // the contact's address.
    mController.startThreadActivitySlideAnimation(clickedContact, true);
  }

  @Override
  public void onContactListItemDetailsClick(Contact clickedContact) {
    JoinedMembersHelper.showThreadPanelActivity(this, clickedContact.getMsiAddress());
  }

  private void notifyTextChanged(SearchableFragment fragment, String newQuery) {
    if (fragment != null) {
      fragment.setSearchQuery(newQuery);
    }
  }
}
