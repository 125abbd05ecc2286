/*
 * Contacts list used on the search pages: it shows a no-results message when empty and ignores
 * suggestion changes while it is not visible.
 */
package com.zalvidor.messaging.ui.search;

import android.os.Bundle;
import android.view.View;

import com.zalvidor.messaging.R;
import com.zalvidor.messaging.ui.contacts.ContactsListFragment;

public class SearchContactsListFragment extends ContactsListFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getActivity().getText(R.string.no_results));
    }

    @Override
    protected void querySuggestionChanged() {
        // isVisible needs the fragment to be added, not hidden and attached to a window, so other
        // instances do nothing.
        if(isVisible()) {
            super.querySuggestionChanged();
        }
    }

}
