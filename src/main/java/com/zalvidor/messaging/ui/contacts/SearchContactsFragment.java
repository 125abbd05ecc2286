/*
 * Shows a search box and forwards each change of its query text to the host activity, which must
 * implement SearchContactsCallback. onCreateView inflates the layout, opens the SearchView
 * expanded, moves focus to a separate view, hides the keyboard and then takes the activity as
 * callback.
 */
package com.zalvidor.messaging.ui.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.zalvidor.messaging.R;
import com.zalvidor.messaging.common.utils.SoftKeyboardController;

import roboguice.fragment.provided.RoboFragment;

public class SearchContactsFragment extends RoboFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener  {

    private RelativeLayout mRootView;
    private SearchContactsCallback mSearchContactsCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (RelativeLayout) inflater.inflate(R.layout.search_contacts_fragment_layout, container, false);
        initializeLayoutViews();
        initializeCallbacks();
        return mRootView;
    }

    private void initializeCallbacks() {
        // Throws ClassCastException if the activity does not implement SearchContactsCallback.
        mSearchContactsCallback = (SearchContactsCallback) getActivity();
    }

    private void initializeLayoutViews() {
        prepareSearchView();
    }

    private void prepareSearchView() {
        SearchView mSearchView = (SearchView) mRootView.findViewById(R.id.search_view);
        mSearchView.setIconifiedByDefault(true);
        // Iconified by default but opened expanded when created.
        mSearchView.setIconified(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);

        // Focus goes to another view so the search field does not take focus and raise the
        // keyboard on open.
        mRootView.findViewById(R.id.focusCapture).requestFocus();
        SoftKeyboardController.hideKeyboard(getActivity(), mSearchView);
    }

    @Override public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling.
        return false;
    }

    @Override public boolean onQueryTextChange(String s) {
        // Every edit, including clearing the field, reaches the activity.
        mSearchContactsCallback.onSearchContactQueryChanged(s);
        return false;
    }

    @Override public boolean onClose() {
        // Returning true stops the SearchView from clearing and collapsing itself on close.
        return true;
    }

    public interface SearchContactsCallback{
         void onSearchContactQueryChanged(String queryText);
    }
}
