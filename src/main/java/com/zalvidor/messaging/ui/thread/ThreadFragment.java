/*
 * Shows the messages of one conversation in a list fed by a loader cursor, and finds the
 * conversation's thread id from the host's address when it is not known yet. The host activity
 * must implement ThreadFragmentCallback: it supplies the address, thread id and search text, and
 * it receives read, scroll and search-result events. When the thread id is -1, or a loaded cursor
 * is empty, the fragment looks the thread up once. If that fails, it watches the threads content
 * URI until a thread appears, then starts the messages loader. With search text set, each loaded
 * cursor is scanned on a background thread to find message positions before the adapter gets it.
 */
package com.zalvidor.messaging.ui.thread;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.inject.Inject;
import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.MessagingServiceManager;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.MsiThread;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.common.utils.TextUtil;
import com.zalvidor.messaging.msgcommon.provider.MessagesStorage;
import com.zalvidor.messaging.msgcommon.providers.PropertiesManager;
import com.zalvidor.messaging.ui.MessagingServiceManagerProvider;
import com.zalvidor.messaging.ui.thread.attachments.helpers.SingleAudioPlaybackManager;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.provided.RoboListFragment;

public class ThreadFragment extends RoboListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private static final String TAG = ThreadFragment.class.getSimpleName();

	/**
	 * Injected by RoboGuice. It provides the loader setup, the loader itself and the thread lookup
	 * by address.
	 */
	@Inject
	private MessagesStorage mMessagesStorage;

	private ThreadCursorAdapter mThreadCursorAdapter;

	/**
	 * The host activity, cast in onActivityCreated. Every host call in this class goes through it,
	 * so it must be set before onResume runs.
	 */
	private ThreadFragmentCallback mActivity;

	private AttachmentsObserver mAttachmentsObserver;
	private ThreadForAddressObserver mThreadForAddressObserver;
	/**
	 * Latest cursor from onLoadFinished. The adapter and CountSearchResults both read it, and a
	 * count of zero makes onResume and onLoadFinished look the thread up again.
	 */
	private Cursor mMessagesInThreadCursor;

	/**
	 * Contract the host activity must implement. A thread id of -1 means no thread is known yet
	 * for the address.
	 */
	public interface ThreadFragmentCallback {
		MsiAddress getAddress();
		void setThreadId(long threadID);
		long getThreadId();
		void setThreadAsRead();
		void onScrollThreadList();
		void onSearchResultsInThreadList(List<Integer> searchResultsToMessagePositionInThread);
		String getSearchedText();
	}

	/**
	 * Kept so that a newer load or a loader reset can cancel a count still in progress.
	 */
	private CountSearchResults mCountSearchResultsAsyncTask;

	private PropertiesManager mPropertiesManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set here so it exists before onResume and onPause use it.
		mPropertiesManager = PropertiesManager.getInstance(getActivity());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mThreadCursorAdapter = new ThreadCursorAdapter(getActivity(), getListView());
		setListAdapter(mThreadCursorAdapter);

		if (!(getActivity() instanceof ThreadFragmentCallback)) {
			throw new ClassCastException("Activity must be instance of ThreadFragmentCallback");
		}
		mActivity = (ThreadFragmentCallback)getActivity();
		// A host finishing from onCreate has no address to look up.
		if (getActivity().isFinishing()) {
			return;
		}
		setListViewStyle();
		setMessagesDisplayOrder();

		mThreadForAddressObserver = new ThreadForAddressObserver(new Handler());

		// -1 means the host has no thread yet, so the loader can only start after a lookup
		// succeeds.
		if (mActivity.getThreadId() == -1) {
			tryToObtainThreadForAddress();
		}
		else {
			initLoaderForMessagesInThread();
		}

		// Created here but registered only in onResume, so attachment changes reach rows only
		// while the fragment is resumed.
		mAttachmentsObserver = new AttachmentsObserver(new Handler());

		mThreadCursorAdapter.setSearchedText(mActivity.getSearchedText());
	}

	private void initLoaderForMessagesInThread() {
		final long threadID = mActivity.getThreadId();
		mMessagesStorage.initLoaderForMessagesInThread(threadID, getLoaderManager(), this);
	}


	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the putString in onResume, so the property holds this address only between
		// resume and pause.
		mPropertiesManager.removeProperty("com.zalvidor.messaging.ui.notifications.CURRENT_UI");
		SingleAudioPlaybackManager.getInstance(getActivity()).stopPlayback();
		unregisterAttachmentsObserver();
		unregisterThreadForAddressObserver();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Looks the thread up again when none is known, or when the last load returned no rows.
		if (mActivity.getThreadId() == -1 || (mMessagesInThreadCursor != null && mMessagesInThreadCursor.getCount() == 0)) {
			tryToObtainThreadForAddress();
		}
		registerAttachmentsObserver();
		if (getActivity() instanceof MessagingServiceManagerProvider) {
			MessagingServiceManager messagingServiceManager = ((MessagingServiceManagerProvider)getActivity()).getMessagingServiceManager();
			mThreadCursorAdapter.setMessagingServiceManager(messagingServiceManager);
		}
		mPropertiesManager.putString("com.zalvidor.messaging.ui.notifications.CURRENT_UI", mActivity.getAddress().getMessagingUnsId());
		setOnScrollListListener();
	}

	public void setListViewPosition(final int position) {
		getListView().setSelection(position);
	}

	private void setOnScrollListListener() {
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a drag by the user is reported; flings, idle states and setSelection calls
				// are not.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					mActivity.onScrollThreadList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
	}

	private void setListViewStyle() {
		getListView().setDivider(null); // disabling divider line drawn between list view rows
		getListView().setSelector(android.R.color.transparent); // disabling background of highlighted (pressed) list view rows
		getListView().setBackgroundColor(getResources().getColor(R.color.chat_bg));
	}

	private void setMessagesDisplayOrder() {
		ListView lv = getListView();
		// Stacking from the bottom with always-scroll transcript mode keeps the newest message in
		// view when data changes.
		lv.setStackFromBottom(true);
		lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Ignores id and always builds the messages-in-thread loader, passing args through to
		// MessagesStorage.
		return mMessagesStorage.getCursorLoaderForMessagesInThread(MessagesStorage.MESSAGES_IN_THREAD_LOADER, args, getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Every finished load, including reloads after data changes, marks the thread read through
		// the host.
		mActivity.setThreadAsRead();
		mMessagesInThreadCursor = cursor;
		// Without search text the cursor goes to the adapter at once. With search text the swap
		// waits for CountSearchResults.onPostExecute, so the host's positions and the shown rows
		// come from the same cursor.
		if (TextUtils.isEmpty(mActivity.getSearchedText())) {
			refreshAdapterData();
		}
		else {
			// A count still running reads the cursor just replaced, so its positions are dropped.
			if (mCountSearchResultsAsyncTask != null) { mCountSearchResultsAsyncTask.cancel(true); }
			mCountSearchResultsAsyncTask = new CountSearchResults();
			mCountSearchResultsAsyncTask.execute();
		}
		// An empty result may mean the thread id no longer matches the address, so the lookup runs
		// again.
		if (mMessagesInThreadCursor != null && mMessagesInThreadCursor.getCount() == 0) {
			tryToObtainThreadForAddress();
		}
	}


	private void refreshAdapterData() {
		// CursorAdapter.changeCursor closes the cursor it replaces.
		mThreadCursorAdapter.changeCursor(mMessagesInThreadCursor);
		mThreadCursorAdapter.notifyDataSetChanged();
	}

	/**
	 * Collects one list entry per match, holding the message's position. For example, a message at
	 * position 3 with two matches adds 3 twice, giving [3, 3], so the list length is the total
	 * match count.
	 */
	public class CountSearchResults extends AsyncTask<Void, Void, Void> {

		private List<Integer> mSearchResultsToMessagePositionInThread = new ArrayList<Integer>();

		@Override
		protected Void doInBackground(Void... params) {
			mSearchResultsToMessagePositionInThread.clear();
			if (mMessagesInThreadCursor != null && !TextUtils.isEmpty(mActivity.getSearchedText())) {
				// Checks isCancelled on each row so a cancelled task stops early. The loop moves
				// the position of the shared cursor from the background thread.
				for(int positionInThread=0 ; positionInThread<mMessagesInThreadCursor.getCount() && !isCancelled() ; positionInThread++ ) {
					mMessagesInThreadCursor.moveToPosition(positionInThread);
					// Rows without a body column, and rows with an empty body, add nothing.
					int bodyColumnIndex = mMessagesInThreadCursor.getColumnIndex("body");
					if (bodyColumnIndex >= 0) {
						updateSearchResultsPositions(positionInThread, bodyColumnIndex);
					}
				}
			}
			return null;
		}

		private void updateSearchResultsPositions(int positionInThread, int bodyColumnIndex) {
			String body = mMessagesInThreadCursor.getString(bodyColumnIndex);
			if (!TextUtils.isEmpty(body)) {
				// Both strings are lowercased so matching ignores case.
				int resultAmountInBody = TextUtil.occurrencesOfSubstringInAString(mActivity.getSearchedText().toLowerCase(), body.toLowerCase());
				addSearchResultPositionMultipleTimes(positionInThread, resultAmountInBody);
			}
		}

		private void addSearchResultPositionMultipleTimes(int position, int times) {
			for (int i = 0; i < times; i++) {
				mSearchResultsToMessagePositionInThread.add(position);
			}
		}

		@Override
		protected void onPostExecute(Void v) {
			// Runs on the main thread: the host gets the positions first, then the adapter gets
			// the cursor they were counted on.
			mActivity.onSearchResultsInThreadList(mSearchResultsToMessagePositionInThread);
			refreshAdapterData();
		}

		@Override
		protected void onCancelled() {
			// After cancel, onPostExecute does not run, so this task neither notifies the host nor
			// refreshes the adapter.
			mSearchResultsToMessagePositionInThread.clear();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Stops any count and detaches the adapter so that neither one reads the cursor the loader
		// is releasing.
		if (mCountSearchResultsAsyncTask != null) { mCountSearchResultsAsyncTask.cancel(true); }
		mThreadCursorAdapter.changeCursor(null);
	}

	private void registerAttachmentsObserver() {
		Log.i(TAG, "Register attachments observer.");
		// notifyForDescendants is true, so changes to child URIs also arrive, and their last
		// segment is used as the changed id.
		getActivity().getContentResolver().registerContentObserver(Messaging.Attachments.ATTACHMENTS_PARTS, true, mAttachmentsObserver);
	}

	private void unregisterAttachmentsObserver() {
		Log.i(TAG, "Unregister attachments observer");
		getActivity().getContentResolver().unregisterContentObserver(mAttachmentsObserver);
	}

	private class AttachmentsObserver extends ContentObserver {

		public AttachmentsObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			this.onChange(selfChange, null);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// A null uri, which comes through onChange(boolean), or a URI with no segments is
			// ignored.
			String segment = (uri == null) ? null : uri.getLastPathSegment();
			if (segment != null) {
				// The last segment is parsed as the changed attachment id; for example, a URI
				// ending in /42 gives 42.
				long changedId = Long.parseLong(uri.getLastPathSegment());
				notifyItemsChanged(changedId);
			}
		}

		/**
		 * Only visible rows are told about the change. Children are indexed from the first visible
		 * position, so with first=10 and last=14 the children used are 0 to 4.
		 */
		private void notifyItemsChanged(long changedId) {
			ListView listView = getListView();
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();

			for (int i = first; i <= last; i++) {
				ThreadCursorAdapter.ViewHolder holder = (ThreadCursorAdapter.ViewHolder)listView.getChildAt(i - first).getTag();
				holder.notifyItemChanged(changedId);
			}
		}
	}

	private class ThreadForAddressObserver extends ContentObserver {

		public ThreadForAddressObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			this.onChange(selfChange, null);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// Any change under the threads URI retries the lookup. On success,
			// obtainThreadForAddress unregisters this observer.
			obtainThreadForAddress();
		}
	}

	/**
	 * Returns false and changes nothing if no thread exists yet. On success it unregisters the
	 * observer first, then stores the id in the host, then starts the loader, because the loader
	 * reads the id back from the host.
	 */
	private boolean obtainThreadForAddress() {
		MsiThread thread = mMessagesStorage.getThreadForAddress(mActivity.getAddress());
		if (thread == null) {
			return false;
		}
		unregisterThreadForAddressObserver();
		mActivity.setThreadId(thread.getThreadId());
		initLoaderForMessagesInThread();
		return true;
	}

	/**
	 * A failed lookup leaves an observer waiting for thread changes instead of polling.
	 */
	private void tryToObtainThreadForAddress() {
		if (!obtainThreadForAddress()) {
			registerThreadForAddressObserver();
		}
	}

	private void registerThreadForAddressObserver() {
		getActivity().getContentResolver().registerContentObserver(
				Messaging.Threads.CONTENT_URI, true,
				mThreadForAddressObserver);
	}

	private void unregisterThreadForAddressObserver() {
		getActivity().getContentResolver().unregisterContentObserver(mThreadForAddressObserver);
	}
}
