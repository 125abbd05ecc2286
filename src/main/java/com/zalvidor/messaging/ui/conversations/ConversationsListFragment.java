/*
 * Shows every conversation thread in a list fed by a Cursor loader from MessagesStorage.
 * onCreateView starts the all-threads loader and builds the adapter. It creates the
 * ConversationsListController that taps are forwarded to. Each finished load swaps the cursor into
 * the current adapter. The "no messages" view is shown or hidden depending on whether rows came
 * back. On resume it broadcasts that the thread list was entered.
 */
package com.zalvidor.messaging.ui.conversations;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.provider.MessagesStorage;

import roboguice.fragment.provided.RoboListFragment;

public class ConversationsListFragment extends RoboListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = ConversationsListFragment.class.getSimpleName();
    protected ConversationsListController mController;
    private View mEmptyView;

    @Inject
    private MessagesStorage mMessagesStorage;

    private CursorAdapter mConversationsCursorAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
       // The loader is registered before the adapter exists. setCursorAdapter only needs to run
       // before the first onLoadFinished, which swaps the cursor into mConversationsCursorAdapter.
       registerLoaderListener();
        // Uses the application context so the adapter holds no reference to the Activity.
        final CursorAdapter cursorAdapter = getCursorAdapter(getActivity().getApplicationContext());
        mController = new ConversationsListController(getActivity());
        setCursorAdapter(cursorAdapter);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * changeCursor(null) on the old adapter closes its cursor, since CursorAdapter closes the
     * cursor it replaces. Swapping adapters therefore does not leak cursors; subclasses rely on
     * this when they replace the adapter on every load.
     */
    public void setCursorAdapter(final CursorAdapter adapter) {
        closeCursorFromOldAdapter();
        mConversationsCursorAdapter = adapter;
        super.setListAdapter(adapter);
    }

    private void closeCursorFromOldAdapter() {
        if (mConversationsCursorAdapter != null) {
            mConversationsCursorAdapter.changeCursor(null);
        }
    }

    @NonNull
    protected ConversationsCursorAdapter getCursorAdapter(final Context ctx) {
        return new ConversationsCursorAdapter(ctx);
    }

    protected void registerLoaderListener() {
        mMessagesStorage.initLoaderForAllThreads(getLoaderManager(), this);
    }

    protected MessagesStorage getMessagesStorage() {
        return mMessagesStorage;
    }

    @Override
    public void onResume() {
        getActivity().sendBroadcast(new Intent("com.zalvidor.messaging.ui.notifications.THREAD_LIST_ENTERED"));
        super.onResume();
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        mController.onListItemClick(l, position);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        return mMessagesStorage.getCursorLoaderForAllThreads(MessagesStorage.ALL_THREAD_LOADER, getActivity());
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // A null cursor counts as empty, so the empty view is shown before the adapter receives
        // null.
        if ((data != null) && (data.getCount() > 0)) {
            removeEmptyView();
        }
        else {
            addEmptyView();
        }
        mConversationsCursorAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        mConversationsCursorAdapter.changeCursor(null);
    }

    /**
     * Adds the view at most once; it is inserted as a sibling of the ListView in the list's
     * parent, not as the ListView's own empty view.
     */
    protected void addEmptyView() {
        if (mEmptyView == null) {
            mEmptyView = createEmptyView();
            ((ViewGroup)getListView().getParent()).addView(mEmptyView);
        }
    }

    private View createEmptyView() {
        final View emptyview = LayoutInflater.
        from(getActivity()).
        inflate(R.layout.no_messages,
        (ViewGroup)getListView().getParent(),
        false);

        TextView hintTextView = (TextView) emptyview.findViewById(R.id.hint);
        String textBeforeIcon = getString(R.string.no_message_text_before_icon);
        String textAfterIcon = getString(R.string.no_message_text_after_icon);

        // The single space joined between the two strings is the placeholder for the compose icon.
        // With "Tap" and "to start", the span covers index 3 to 4, exactly that space.
        SpannableStringBuilder ssb = new SpannableStringBuilder(textBeforeIcon + " " + textAfterIcon );

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_compose_new);
        ImageSpan is = new ImageSpan(getActivity(), icon);
        ssb.setSpan(is, textBeforeIcon.length(), textBeforeIcon.length()+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        hintTextView.setText(ssb, TextView.BufferType.SPANNABLE);

        return emptyview;
    }

    /**
     * Clearing the field even when it was already null lets addEmptyView build a fresh view next
     * time.
     */
    private void removeEmptyView() {
        if (mEmptyView != null) {
            ((ViewGroup)getListView().getParent()).removeView(mEmptyView);
        }
        mEmptyView = null;
    }
}
