package com.zalvidor.messaging.ui.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.MessagingServiceManager;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.cs.internal.messaging.model.MsiMessage;
import com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage.AttachmentsDbStorage;
import com.zalvidor.messaging.ui.thread.attachments.SizeAwareView;
import com.zalvidor.messaging.ui.thread.attachments.ThreadThumbnailViewsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Builds attachment thumbnail views off the main thread and then fills the view holder's
 * container. It also records the container's total height for the message in the cache.
 */
public class MessageAttachmentsLoader extends AsyncTask<Void, View, List<View>> {

	private MessagingServiceManager mMessagingServiceManager;
	private List<MsiAttachment> mAttachments;
	private final Context mContext;
	private final MsiMessage mMsiMessage;
	private final boolean mIncoming;
	private static final String TAG = MessageAttachmentsLoader.class
			.getSimpleName();
	private ThreadCursorAdapter.ViewHolder mViewHolder;
	private Executor mExecutor;
	private int mPreviousHeight;
	private AttachmentsContainerHeightCache mAttachmentsCache;

	/**
	 * Loader for messages attachments
	 * 
	 * @param messagingServiceManager
	 *            used to create the attachment thumbnail views
	 * @param msiMessage
	 *            element for loading attachment views
	 * @param context
	 * @param viewHolder
	 *            contains containers to fill by loaded attachments
	 * @param executor
	 *            executes loading in separate thread
	 * @param previousHeight
	 *            previously known height of the attachments container
	 * @param attachmentsCache
	 *            stores the calculated attachments container height
	 */
	public MessageAttachmentsLoader(
			MessagingServiceManager messagingServiceManager,
			MsiMessage msiMessage, Context context,
			ThreadCursorAdapter.ViewHolder viewHolder, Executor executor,
			int previousHeight,
			AttachmentsContainerHeightCache attachmentsCache) {
		mMsiMessage = msiMessage;
		mContext = context;
		// Every message type other than outbox counts as incoming.
		mIncoming = !msiMessage.getMessageType().equals(
				Messaging.MessageBaseColumns.MessageType.MESSAGE_TYPE_OUTBOX);
		mViewHolder = viewHolder;
		mExecutor = executor;
		mPreviousHeight = previousHeight;
		mMessagingServiceManager = messagingServiceManager;
		mAttachmentsCache = attachmentsCache;
	}

	@Override
	protected List<View> doInBackground(Void... params) {
		Log.d(TAG, "loader background started");
		// Each instance loads the list once. executeAgain creates a fresh instance, so a rerun
		// reads the attachments from storage again.
		if (mAttachments == null) {
			mAttachments = AttachmentsDbStorage.getAttachmentsByMessageID(
					mContext, mMsiMessage);
		}
		List<View> attachmentViews = new ArrayList<View>();
		for (MsiAttachment mAtt : mAttachments) {
			// stop loading if the task was cancelled
			if (isCancelled()) {
				// A cancelled task yields an empty list, which leaves the container unchanged.
				attachmentViews = Collections.emptyList();
				return attachmentViews;
			}
			ThreadThumbnailViewsFactory threadThumbnailViewFactoryNew = new ThreadThumbnailViewsFactory(
					mContext, mMessagingServiceManager);

			// Any download status marks the attachment as received, even when the message is
			// outgoing.
			boolean attachmentIsIncoming = false;
			MsiAttachmentParts.Status status = mAtt.getAttachment().getStatus();
			// all these status are connected with incoming attachments
			if (status == MsiAttachmentParts.Status.DOWNLOADING
					|| status == MsiAttachmentParts.Status.DOWNLOADED
					|| status == MsiAttachmentParts.Status.NOT_DOWNLOADED
					|| status == MsiAttachmentParts.Status.WAITING_FOR_DOWNLOAD_APPROVE
					|| status == MsiAttachmentParts.Status.DOWNLOAD_APPROVE_GRANTED) {
				attachmentIsIncoming = true;
			}

			View view;
			// incoming attachments in outgoing messages are shown as incoming
			if (attachmentIsIncoming && !mIncoming) {
				view = threadThumbnailViewFactoryNew.getView(mAtt, true);
			} else {
				view = threadThumbnailViewFactoryNew.getView(mAtt, mIncoming);
			}
			attachmentViews.add(view);
		}
		Log.d(TAG, "loader background end");
		return attachmentViews;
	}

	@Override
	protected void onPostExecute(List<View> attachmentViews) {
		Log.d(TAG, "loader postExecute started");
		// An empty result keeps whatever views the container already holds.
		if (!attachmentViews.isEmpty()) {
			mViewHolder.getAttachmentsContainer().removeAllViews();
			// Sum of the views' getViewHeight, e.g. 120 + 80 = 200. Every view must be a
			// SizeAwareView or the cast fails.
			int totalHeight = getHeight(attachmentViews);
			// The cache and the holder are written only when the height changed. The stored value
			// is passed on to any rerun loader.
			if (mPreviousHeight != totalHeight) {
				mAttachmentsCache.putAttachmentsContainerHeight(
						mMsiMessage.getMessageID(), totalHeight);
				mViewHolder.setAttachmentContainerHeight(totalHeight);
			}
			mPreviousHeight = totalHeight;
			for (View v : attachmentViews) {
				mViewHolder.getAttachmentsContainer().addView(v);
			}
			Log.d(TAG, "loader postExecute end");
		}
	}

	private int getHeight(List<View> attachmentViews) {
		int height = 0;
		for (View view : attachmentViews) {
			SizeAwareView sizeAwareView = (SizeAwareView) view;
			height += sizeAwareView.getViewHeight();
		}
		return height;
	}

	/**
	 * Runs {@link MessageAttachmentsLoader} again if necessary. Checks
	 * whether an attachment or thumbnail with the passed id exists in the
	 * list of attachments of this {@link MessageAttachmentsLoader} instance
	 * and reloads the attachments if it does.
	 * 
	 * @param id
	 *            attachment part id of the updated attachment
	 */
	public void overloadIfNecessary(long id) {

		Log.i(TAG, "Overload attachments loader id necessary " + id);
		if (checkIfContainsUpdatedAttachment(id)) {
			executeAgain();
		}
	}

	/**
	 * The id matches either the thumbnail part id or the attachment part id. Attachments without a
	 * thumbnail compare only the attachment id. This is always false before doInBackground has
	 * loaded the list.
	 */
	private boolean checkIfContainsUpdatedAttachment(long id) {
		if (mAttachments != null) {
			for (MsiAttachment attachment : mAttachments) {
				if (attachment.getThumbnail() != null) {
					if (isThumbnailId(id, attachment)) {
						return true;
					} else if (isAttachmentId(id, attachment)) {
						return true;
					}
				} else {
					if (isAttachmentId(id, attachment)) {
						return true;
					}
				}

			}
		}
		return false;
	}

	private boolean isAttachmentId(long id, MsiAttachment attachment) {
		return attachment.getAttachment().getAttachmentPartId() == id;
	}

	private boolean isThumbnailId(long id, MsiAttachment attachment) {
		return attachment.getThumbnail().getAttachmentPartId() == id;
	}

	/**
	 * An AsyncTask runs only once, so a new loader is built. It carries mPreviousHeight, so an
	 * unchanged height is not cached again.
	 */
	private void executeAgain() {
		Log.d(TAG, "execute attachments loader again");
		MessageAttachmentsLoader loader = new MessageAttachmentsLoader(
				mMessagingServiceManager, mMsiMessage, mContext, mViewHolder,
				mExecutor, mPreviousHeight, mAttachmentsCache);
		loader.executeOnExecutor(mExecutor, new Void[] {});
	}

}
