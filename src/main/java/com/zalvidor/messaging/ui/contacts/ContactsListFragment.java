/*
 * Shows a list of contacts whose kind is built from the fragment arguments (type string, parent
 * contact, address), loading its rows through a restartable CursorLoader filtered by a search
 * query. onAttach builds the contact type, and onActivityCreated builds the adapter from it.
 * onResume registers a content observer on the type's URI and starts a load; onPause unregisters
 * it and destroys the loader. Content changes restart the loader at most about once per second,
 * with later changes retried until that second has passed. Row clicks go to the activity callback,
 * and check or uncheck calls go to the adapter with the row's view when it is on screen.
 */
package com.zalvidor.messaging.ui.contacts;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.messaging.common.utils.SoftKeyboardController;
import com.zalvidor.messaging.ui.contacts.types.BaseContactsType;
import com.zalvidor.messaging.ui.contacts.types.ContactTypesManager;
import com.zalvidor.messaging.ui.newmessage.IRecipientsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import roboguice.fragment.provided.RoboListFragment;

public class ContactsListFragment extends RoboListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AbsListView.OnScrollListener {

    private static final String LOADER_ARG_SEARCH_QUERY = "search_query";
    private static final String TAG = ContactsListFragment.class.getSimpleName();
    /**
     * One second in nanoseconds, compared with differences of System.nanoTime values.
     */
    private static final long OBSERVABLE_UPDATE_DELAY = TimeUnit.SECONDS.toNanos(1);
    private ContactsListAdapter mAdapter;
    private ContactsListFragmentCallback mContactsListFragmentCallback;
    /**
     * Offset by hashCode; destroyLoader increments it, so each load after a destroy runs under a
     * fresh id.
     */
    private int mContactsLoaderID = 2015911 + hashCode();
    private ContentResolver mContentResolver;
    private LoaderManager mLoaderManager;
    /**
     * Kept non-null: acquireSuggestionsForQuery turns a null query into "".
     */
    private String mSearchQuery = "";
    private ContactTypesManager mContactTypesManager = new ContactTypesManager();
    private BaseContactsType mContactType;
    /**
     * Null object, so setScrollListener and getSearchQuery can be called before
     * setRecipientManager supplies a real manager.
     */
    private IRecipientsManager mRecipientManager = new NullRecipientManager();

    /**
     * Time of the last accepted restart; it is compared only by subtraction, as nanoTime values
     * must be.
     */
    private long lastObservableUpdateTime = 0;
    /**
     * The Handler binds to the Looper of the thread that constructs the fragment, so onChange runs
     * there.
     */
    private final ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            long currentTime = System.nanoTime();
            // Example: a change at 0.0 s restarts the loader; a change at 0.4 s falls inside the
            // second, so a re-check is posted 1 ms later, and it keeps re-posting itself until
            // more than 1 s has passed since the last restart, when the loader restarts. A burst
            // of changes thus gives at most one restart per second, and the last change is still
            // applied.
            if (currentTime - lastObservableUpdateTime > OBSERVABLE_UPDATE_DELAY) {
                // A pending re-check is dropped because this restart already covers it.
                handler.removeCallbacks(mOnChangeFilter);
                lastObservableUpdateTime = currentTime;
                initLoader();
                Log.d(TAG, "Loader restarted");
            } else {
                Log.d(TAG, "Loader restart skip selfChange =" + selfChange + " uri=" + uri);
                // Removing before posting keeps at most one re-check queued.
                handler.removeCallbacks(mOnChangeFilter);
                handler.postDelayed(mOnChangeFilter, 1);
            }
        }
    };
    /**
     * Re-enters the observer's throttling check with no URI.
     */
    Runnable mOnChangeFilter = new Runnable() {
        @Override
        public void run() {
            if (mContentObserver != null) mContentObserver.onChange(false, null);
        }
    };

    Handler handler = new Handler();

    public static Contact getParentContactDataFromBundle(Bundle bundle) {
        // A null bundle gives null; the same holds for the address and joined-member getters
        // below.
        return bundle != null ? (Contact) bundle.getParcelable(ContactsListSetup.PARENT_ID) : null;
    }

    public static String getContactTypeFromBundle(Bundle bundle) {
        // The "Individuals" default applies only to a null bundle; a bundle without the key gives
        // null.
        return bundle != null ? bundle.getString(ContactsListSetup.CONTACTS_TYPE) : "Individuals";
    }

    public static MsiAddress getAddressFromBundle(Bundle bundle) {
        return bundle != null ? (MsiAddress) bundle.getParcelable(ContactsListSetup.MSI_ADDRESS) : null;
    }

    public static ArrayList<String> getJoinedMembersFromBundle(Bundle bundle) {
        return bundle != null ? bundle.getStringArrayList(ContactsListSetup.JOINED_MEMBERS) : null;
    }

    /**
     * The put helpers change the given bundle and return it, so calls can be chained; the bundle
     * must not be null.
     */
    public static Bundle putContactTypeToBundle(Bundle bundle, String contactType) {
        bundle.putString(ContactsListSetup.CONTACTS_TYPE, contactType);
        return bundle;
    }

    public static Bundle putParentContactDataToBundle(Bundle bundle, Contact parentContact) {
        bundle.putParcelable(ContactsListSetup.PARENT_ID, parentContact);
        return bundle;
    }

    public static Bundle putAddress(Bundle bundle, MsiAddress msiAddress) {
        bundle.putParcelable(ContactsListSetup.MSI_ADDRESS, msiAddress);
        return bundle;
    }

    public static Bundle putJoinedMembers(Bundle bundle, ArrayList<String> joinedMembers) {
        bundle.putStringArrayList(ContactsListSetup.JOINED_MEMBERS, joinedMembers);
        return bundle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContentResolver = activity.getContentResolver();
        // The host activity must implement ContactsListFragmentCallback, or this cast throws
        // ClassCastException.
        mContactsListFragmentCallback = (ContactsListFragmentCallback) activity;
        mLoaderManager = getLoaderManager();

        String groupType = ContactsListFragment.getContactTypeFromBundle(getArguments());
        Contact parent = ContactsListFragment.getParentContactDataFromBundle(getArguments());
        MsiAddress msiAddress = ContactsListFragment.getAddressFromBundle(getArguments());
        // The contact type is built here because onActivityCreated and the loader both need it.
        mContactType = mContactTypesManager.createContactByType(groupType, parent, msiAddress != null ? msiAddress : null);
    }

    public void setRecipientManager(IRecipientsManager recipientManager) {
        mRecipientManager = recipientManager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<String> joinedMembers = getJoinedMembersFromBundle(getArguments());
        // Joined members may be null when the arguments lack them.
        mAdapter = new ContactsListAdapter(getActivity(), mContactType, mContactsListFragmentCallback, joinedMembers);
        setListAdapter(mAdapter);
        // Only a recipient manager set before this point gets to attach to the list view.
        mRecipientManager.setScrollListener(getListView());
        setListViewStyle();
    }

    private void setListViewStyle() {
        // Fast scroll and hiding the keyboard on scroll apply only to plain lists, those neither
        // checkable nor a group.
        if (!mContactType.isCheckable() && !mContactType.isGroup()) {
            getListView().setFastScrollEnabled(true);
            getListView().setFastScrollAlwaysVisible(false);
            getListView().setOnScrollListener(this);
        }
    }

    public void changeArgumentsAndReload(Bundle bundleArg) {
        Log.d(TAG, "changeArgumentsAndReload START. Loader ID = " + mContactsLoaderID);
        // Closes the current cursor and moves to a new loader id before the contact type changes.
        destroyLoader();
        mLoaderManager = getLoaderManager();

        // With a null bundle the old loader is still destroyed, but no new load starts.
        if (bundleArg != null) {
            MsiAddress msiAddress = ContactsListFragment.getAddressFromBundle(bundleArg);
            mContactType = mContactTypesManager.createContactByType(ContactsListFragment.getContactTypeFromBundle(bundleArg),
                    ContactsListFragment.getParentContactDataFromBundle(bundleArg),
                    msiAddress != null ? msiAddress : null);

            // The callback is set only in onAttach, so no load starts on a detached fragment.
            if (mContactsListFragmentCallback != null) {
                acquireSuggestionsForQuery(mRecipientManager.getSearchQuery());
            }
            mAdapter.setContactTypeParameters(mContactType);
        }
        Log.d(TAG, "changeArgumentsAndReload FINISH. Loader ID = " + mContactsLoaderID);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = mAdapter.getCursor();
        ContactsListAdapter.ViewHolder holder = (ContactsListAdapter.ViewHolder) v.getTag();
        // A row with a prebuilt contact is used directly; otherwise the contact is built from the
        // cursor row at the clicked position. Every row view's tag must be a ViewHolder.
        if (holder.contact != null) {
            mContactsListFragmentCallback.onContactListItemClick(holder.contact);
        } else if (cursor != null && cursor.moveToPosition(position)) {
            Contact contact = Contact.createFromCursor(mContentResolver, cursor, position, mContactType);
            mContactsListFragmentCallback.onContactListItemClick(contact);
        }
    }

    public void acquireSuggestionsForQuery(String searchQuery) {
        if (searchQuery == null) {
            mSearchQuery = "";
        } else
            mSearchQuery = searchQuery;
        querySuggestionChanged();
    }

    protected void querySuggestionChanged() {
        initLoader();
    }

    /**
     * Returns false before onAttach, when no loader manager exists. restartLoader drops any
     * running load under the same id and starts one with the current query.
     */
    private boolean initLoader() {
        if (mLoaderManager == null) return false;

        Bundle loaderArguments = new Bundle();
        loaderArguments.putString(LOADER_ARG_SEARCH_QUERY, mSearchQuery);

        Log.d(TAG, "Restart loader. Loader ID = " + mContactsLoaderID);
        mLoaderManager.restartLoader(mContactsLoaderID, loaderArguments, this);
        return true;
    }

    private boolean destroyLoader() {
        if (mLoaderManager == null) return false;

        Log.d(TAG, "Destroy loader. Loader ID = " + mContactsLoaderID);
        // The adapter's cursor is closed here itself before the loader is destroyed.
        Cursor oldCursor = mAdapter.getCursor();
        if (oldCursor != null && !oldCursor.isClosed())
            oldCursor.close();
        mAdapter.changeCursor(null);
        mAdapter.notifyDataSetInvalidated();
        mLoaderManager.destroyLoader(mContactsLoaderID);
        // The next initLoader then creates a new loader rather than reusing the destroyed one.
        ++mContactsLoaderID;
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
        Log.d(TAG, "onCreateLoader. Loader ID = " + mContactsLoaderID);
        final Context context = getActivity();
        if (context == null) return null;

        return new CursorLoader(context) {
            @Override
            public Cursor loadInBackground() {
                // The query is trimmed here; missing or null arguments give "".
                final String searchQuery = args != null && args.getString(LOADER_ARG_SEARCH_QUERY) != null ? args.getString(LOADER_ARG_SEARCH_QUERY).trim() : "";
                // mContactType is read when the load runs, so a type set by
                // changeArgumentsAndReload applies to loads started after it.
                return mContactType.getContactsCursor(context.getContentResolver(), searchQuery);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d(TAG, "onLoadFinished. Loader ID = " + mContactsLoaderID);
        // CursorAdapter.changeCursor closes the cursor it replaces.
        mAdapter.changeCursor(cursor);
        // The bolding uses mSearchQuery untrimmed, while the load used the trimmed query.
        mAdapter.setTextToBold(mSearchQuery);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // swapCursor leaves the old cursor open, since the loader owns it.
        mAdapter.swapCursor(null);
        Log.d(TAG, "onLoaderReset. Loader ID = " + mContactsLoaderID);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing unless the contact type is checkable; the view is null when the contact is off
     * screen, and it is passed on as is.
     */
    public void checkContact(Contact contact) {
        if (mContactType.isCheckable()) {
            View view = getVisibleContactView(contact);
            mAdapter.checkMarkContact(contact, view);
        }
    }

    public void uncheckContact(Contact contact) {
        if (mContactType.isCheckable()) {
            View view = getVisibleContactView(contact);
            // A contact off screen goes to the overload that needs no view.
            if (view != null) {
                mAdapter.unCheckMarkContact(contact, view);
            } else {
                mAdapter.unCheckMarkContact(contact);
            }
        }
    }

    public void populateFixedCheckContacts(List<Contact> fixedCheckedContacts) {
        mAdapter.populateFixedCheckedContacts(fixedCheckedContacts);
    }

    /**
     * Scans only the visible positions, rebuilds a Contact from each row and compares it with
     * equals. Example: first visible position 10 and a match at 13 give child 3. Returns null when
     * the contact is not on screen, and stops early at a null item.
     */
    private View getVisibleContactView(Contact contact) {

        ListView listView = getListView();
        int index_start = listView.getFirstVisiblePosition();
        int index_end = listView.getLastVisiblePosition();
        Cursor cursor;
        Contact singleContact;
        View viewToCheck = null;

        for (int index = index_start; index <= index_end; index++) {
            // Assumes the adapter's items are Cursors.
            cursor = (Cursor) listView.getAdapter().getItem(index);
            if (cursor == null) break;

            singleContact = Contact.createFromCursor(mContentResolver, cursor, index, mContactType);
            if (singleContact.equals(contact)) {
                viewToCheck = listView.getChildAt(index - index_start);
                break;
            }
        }
        return viewToCheck;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observes the type's URI and its descendants. Each resume reloads with the current query,
        // since onPause destroyed the loader.
        mContentResolver.registerContentObserver(mContactType.getUri(), true, mContentObserver);
        if (mSearchQuery != null) acquireSuggestionsForQuery(mSearchQuery);
        else acquireSuggestionsForQuery("");
    }

    @Override
    public void onPause() {
        super.onPause();
        mContentResolver.unregisterContentObserver(mContentObserver);
        // Destroying the loader here closes the cursor while the fragment is paused.
        destroyLoader();
    }

    public void refreshList(List<String> joinedMembers) {
        mAdapter.refreshJoinedMembers(joinedMembers);
        // The joined-member set can change how rows are drawn, so the list is redrawn.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reached only from plain lists, where setListViewStyle registered this listener; any
        // change of scroll state hides the keyboard.
        hideKeyboard();
    }

    private void hideKeyboard() {
        SoftKeyboardController.hideKeyboard(getActivity(), getView());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface ContactsListFragmentCallback {
        void onContactListItemClick(Contact contact);

        void onContactListItemDetailsClick(Contact contact);
    }

    /**
     * Bundle keys read and written by the static get and put helpers above, plus the query
     * contract for a contacts source.
     */
    public interface ContactsListSetup {
        /* Parent contact data , required for bundle. */
        String PARENT_ID = "ParentID";
        /* Type of contact list, required for bundle. */
        String CONTACTS_TYPE = "ContactsType";
        /* Joined to group members. Required for putJoinedMembers. */
        String JOINED_MEMBERS = "JoinedMembers";
        /* Address of group conversation. Required for bundle. */
        String MSI_ADDRESS = "MsiAddress";

        /**
         * Method returns columns names which would be used for correct contact creation.
         *
         * @return columns names of projection (order of names should be as in cursor)
         */
        String[] getProjection();

        /**
         * @return cursor with contacts
         */
        Cursor getContactsCursor(ContentResolver cr, String filter);

        /**
         * Method returns arguments which would be later used in function {@link ContactsListSetup#getContactsCursor}
         * For searching contacts in cursor.
         */
        String[] getSelectionArgs();
    }
}
