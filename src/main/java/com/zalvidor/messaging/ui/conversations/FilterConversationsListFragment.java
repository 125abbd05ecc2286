/*
 * Narrows the conversation list to a text search while reusing the base list's empty handling and
 * click routing. changeSearchQuery decides the loader: an empty query restarts the all-threads
 * loader, any other text restarts a message-search loader. Each finished load records which loader
 * delivered it, builds a matching adapter and hands the cursor to it. For search rows,
 * SearchMessageDetailsProvider reads one message row and shortens its body so the first match
 * appears near the start, then highlights the query in it. Taps pass the current query on to the
 * thread screen.
 */
package com.zalvidor.messaging.ui.conversations;

import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.cs.internal.messaging.model.helper.MsiAddressHelper;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.common.utils.TextUtil;

public class FilterConversationsListFragment extends ConversationsListFragment {

    /**
     * Both IDs only need to differ from each other and from other loaders in this fragment's
     * LoaderManager.
     */
    private static final int THREADS_LOADER_ID = 82746785;
    private static final int SEARCH_LOADER_ID = 82746784;
    /**
     * Number of characters kept before the first match when a search snippet is shortened.
     */
    private static final int SNIPPET_PREFIX = 10;
    public static final String EMPTY_STRING = "";
    public static final String KEY_QUERY = "query";

    private int lastLoaderId;
    private String searchQuery = null;

    /**
     * Re-runs the current search on each resume; a null query becomes empty, which selects the
     * all-threads loader.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(searchQuery)) {
            changeSearchQuery(EMPTY_STRING);
        } else {
            changeSearchQuery(searchQuery);
        }
    }

    @NonNull
    @Override
    protected ConversationsCursorAdapter getCursorAdapter(Context ctx) {
        // Search rows come from the search loader and need their own details provider. Thread rows
        // use the base adapter.
        return (lastLoaderId == SEARCH_LOADER_ID) ? new ConversationsCursorAdapter(ctx) {
            @NonNull
            @Override
            protected ConversationItemDetailsProvider getDetailsFromCursor(Context ctx, Cursor cursor) {
                return new SearchMessageDetailsProvider(ctx, cursor, searchQuery);
            }
        } : super.getCursorAdapter(ctx);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        final int id = loader.getId();
        if (id == SEARCH_LOADER_ID || id == THREADS_LOADER_ID) {
            lastLoaderId = id;
        }
        // A fresh adapter is built on every load because the row type depends on which loader
        // finished. Setting it closes the previous adapter's cursor. The base method then swaps
        // the new data into it.
        setCursorAdapter(getCursorAdapter(getActivity()));
        super.onLoadFinished(loader, data);
    }

    /**
     * Left empty so the base onCreateView does not start the all-threads loader; loaders here
     * start only through changeSearchQuery.
     */
    @Override
    protected void registerLoaderListener() {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = getActivity();
        if (context == null) {
            // Returning null is the answer for a detached fragment and for any ID other than the
            // two this class restarts.
            return null;
        }

        if (id ==SEARCH_LOADER_ID) {
            String query = EMPTY_STRING;
            if (args != null) {
                // If the Bundle lacks the key, the query becomes null rather than the empty
                // default above.
                query = args.getString(KEY_QUERY, null);
            }
            return getMessagesStorage().getCursorLoaderForSearch(context, query);
        } else if (id == THREADS_LOADER_ID) {
            // The base class builds its loader with its own fixed all-threads ID, not the ID
            // passed here.
            return super.onCreateLoader(id, args);
        }

        return null;
    }

    /**
     * Uses the list fragment's built-in empty text instead of the base class's inflated layout, so
     * mEmptyView stays null.
     */
    @Override
    protected void addEmptyView() {
        setEmptyText(getActivity().getResources().getString(R.string.no_results));
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        mController.onListItemClick(l, position, searchQuery);
    }

    public void changeSearchQuery(String query) {
        searchQuery = query;
        Bundle args = new Bundle();
        args.putString(KEY_QUERY, query);

        int loaderId = SEARCH_LOADER_ID;
        if (TextUtils.isEmpty(query)) {
            loaderId = THREADS_LOADER_ID;
        }
        // When the fragment is not visible, only searchQuery is updated; onResume restarts the
        // loader with it later.
        if (isVisible()) {
            getLoaderManager().restartLoader(loaderId, args, FilterConversationsListFragment.this);
        }
    }

    /**
     * Reads all fields from the current cursor row at construction, so it stays valid after the
     * cursor moves on. It has no draft or attachment data. The shown date is the message date for
     * outgoing messages and the sent date for incoming ones.
     */
    private static class SearchMessageDetailsProvider implements ConversationItemDetailsProvider {
        private boolean isRead;
        private MsiAddress address;
        private Messaging.MessageBaseColumns.MessageStatus status;
        private boolean outgoing;
        private String query;
        private String snippet;
        private long date;
        private Context ctx;

        public SearchMessageDetailsProvider(Context ctx, Cursor cursor, String query) {
            this.ctx = ctx;
            this.query = query;
            address = MsiAddressFactory.getFromCursor(cursor, cursor.getPosition());
            isRead = cursor.getInt(cursor.getColumnIndex("message_read")) == 1;
            snippet = cursor.getString(cursor.getColumnIndex("body"));
            status = Messaging.MessageBaseColumns.MessageStatus.getFromOrdinal(cursor.getInt(cursor.getColumnIndex("status")));
            outgoing = cursor.getInt(cursor.getColumnIndex("message_type")) == Messaging.MessageBaseColumns.MessageType.MESSAGE_TYPE_OUTBOX.ordinal();
            date = outgoing ? cursor.getLong(cursor.getColumnIndex("message_date")) : cursor.getLong(cursor.getColumnIndex("date_sent"));
        }

        @Override
        public boolean isRead() {
            return isRead;
        }

        @Override
        public String getName() {
            // Without a Context, falls back to the address's own string form.
            return ((ctx != null) ?  MsiAddressHelper.getNameFromMsiAddress(ctx.getContentResolver(), address) : address.toString());
        }

        @Override
        public boolean isGroup() {
            return address.isGroup();
        }

        /**
         * Shortens the stored snippet before highlighting. Repeated calls give the same text,
         * because after one cut the match sits at index 11 and the next cut rebuilds the same
         * string.
         */
        @Override
        public CharSequence getSnippet() {
            cutSnippet();
            return TextUtil.getSpannableStringWithHighlight(ctx, snippet, query, R.color.search_text_span, false);
        }

        /**
         * If the first match starts at index 25, the text from index 15 onward is kept behind an
         * ellipsis, leaving 10 characters before the match. A match at index 10 or less, or no
         * match (-1), leaves the snippet whole.
         */
        private void cutSnippet() {
            if (!TextUtils.isEmpty(snippet)) {
                int startOfFirstAppearance = snippet.toLowerCase().indexOf(query);
                if (startOfFirstAppearance > SNIPPET_PREFIX) {
                    snippet = "\u2026" + snippet.substring(startOfFirstAppearance - SNIPPET_PREFIX);
                }
            }
        }

        @Override
        public Messaging.MessageBaseColumns.MessageStatus getStatus() {
            return status;
        }

        @Override
        public boolean hasDraft() {
            return false;
        }

        @Override
        public boolean isOutgoing() {
            return outgoing;
        }

        @Override
        public long getDate() {
            return date;
        }

        @Override
        public boolean hasAttachments() {
            return false;
        }

        @Override
        public int getSnippetAttachmentId() {
            return 0;
        }
    }

}
