/*
 * Picks and builds the thumbnail view for one attachment in a message thread by mapping its
 * display state to a view creator. The constructor fills a HashMap whose keys are
 * ThumbnailViewStateObject pairs (attachment state, thumbnail state) and whose values are
 * ThumbnailViewCreator instances, all built with the same context and messaging service manager.
 * getView asks ThumbnailViewStateObject to derive the pair from an MsiAttachment and its
 * direction, then looks up the creator. If no creator matches, it uses the one stored under the
 * NULL_REF pair. It wraps the result in a ContainerView when the matched creator's addParent flag
 * asks for it.
 */
package com.zalvidor.messaging.ui.thread.attachments;

import android.content.Context;
import android.view.View;

import com.zalvidor.cs.internal.messaging.MessagingServiceManager;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.AttDownloadApproveThuDownloaded;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.AttDownloadApproveThuNull;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.AttDownloadedThuDownloaded;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.AttDownloadedThuDownloading;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.AttDownloadedThuNull;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.AttDownloadingThuDownloaded;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.AttDownloadingThuDownloading;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.AttDownloadingThuNull;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.AttFailedThuDownloaded;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.AttFailedThuDownloading;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.AttFailedThuFailed;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.AttFailedThuNull;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.AttSendFailed;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.AttSending;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.AttSent;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.NullObject;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.ThumbnailViewCreator;

import java.util.HashMap;

public class ThreadThumbnailViewsFactory {
	/**
	 * Keys are matched by value through ThumbnailViewStateObject.equals and hashCode, so the fresh
	 * key built in getView finds the entry stored here; putting a second creator under an equal
	 * pair would replace the first.
	 */
	final HashMap<ThumbnailViewStateObject, ThumbnailViewCreator> stateToAction = new HashMap<ThumbnailViewStateObject, ThumbnailViewCreator>();
	final Context context;
	final MessagingServiceManager messagingServiceManager;

	/**
	 * The two fields are assigned before initStateToActionMap runs because every creator built
	 * there receives them; calling it first would hand null to each creator.
	 */
	public ThreadThumbnailViewsFactory(Context context, MessagingServiceManager messagingServiceManager) {
		this.context = context;
		this.messagingServiceManager = messagingServiceManager;
		initStateToActionMap();
	}

	/**
	 * Registers one creator for every state pair that ThumbnailViewStateObject can return, for
	 * both incoming and outgoing items. Incoming pairs combine a download state for the attachment
	 * with one for its thumbnail; outgoing pairs always carry NULL_REF as the thumbnail state.
	 */
	private final void initStateToActionMap() {

		ThumbnailViewStateObject stateObjectAttPdfAndThuPdf = new ThumbnailViewStateObject(
				ThumbnailViewStateObject.InnerState.DOWNLOAD_SUCCESSFUL,
				ThumbnailViewStateObject.InnerState.DOWNLOAD_SUCCESSFUL);
		stateToAction
				.put(stateObjectAttPdfAndThuPdf, new AttDownloadedThuDownloaded(context, messagingServiceManager));

		// This pair comes from an incoming item whose thumbnail part exists but is not DOWNLOADED
		// while the attachment is DOWNLOADING, NOT_DOWNLOADED or DOWNLOAD_APPROVE_GRANTED, e.g.
		// attachment DOWNLOADING with thumbnail NOT_DOWNLOADED.
		ThumbnailViewStateObject stateObjectAttPdfAndThuNotYet = new ThumbnailViewStateObject(
				ThumbnailViewStateObject.InnerState.DOWNLOAD_IN_PROGRESS,
				ThumbnailViewStateObject.InnerState.STILL_NOT_DOWNLOADED);
		stateToAction
				.put(stateObjectAttPdfAndThuNotYet, new AttDownloadingThuDownloading(context, messagingServiceManager));

		ThumbnailViewStateObject stateObjectAttNotYetAndThuPdf = new ThumbnailViewStateObject(
				ThumbnailViewStateObject.InnerState.DOWNLOAD_IN_PROGRESS,
				ThumbnailViewStateObject.InnerState.DOWNLOAD_SUCCESSFUL);
		stateToAction.put(stateObjectAttNotYetAndThuPdf, new AttDownloadingThuDownloaded(context, messagingServiceManager));

		// The NULL_REF pair is also the fallback key read in getView, so without this entry the
		// fallback lookup would return null and the call on it would throw.
		ThumbnailViewStateObject nullStateObject = new ThumbnailViewStateObject(
				ThumbnailViewStateObject.InnerState.NULL_REF, ThumbnailViewStateObject.InnerState.NULL_REF);
		stateToAction.put(nullStateObject, new NullObject(context, messagingServiceManager));

		// Produced for an attachment in DOWNLOAD_FAILED whose thumbnail is DOWNLOADED.
		ThumbnailViewStateObject downloadFailedOccurredAndThuFailedDownload = new ThumbnailViewStateObject(
				ThumbnailViewStateObject.InnerState.DOWNLOAD_STOPPED_ERROR_OCCURRED,
				ThumbnailViewStateObject.InnerState.DOWNLOAD_SUCCESSFUL);
		stateToAction.put(downloadFailedOccurredAndThuFailedDownload, new AttFailedThuDownloaded(context,
				messagingServiceManager));

		// A failed attachment whose thumbnail is DOWNLOADING or NOT_DOWNLOADED is reported with
		// DOWNLOAD_IN_PROGRESS here, not STILL_NOT_DOWNLOADED as in the downloading pairs above.
		ThumbnailViewStateObject downloadFailedOccurredAndThuNotYet = new ThumbnailViewStateObject(
				ThumbnailViewStateObject.InnerState.DOWNLOAD_STOPPED_ERROR_OCCURRED,
				ThumbnailViewStateObject.InnerState.DOWNLOAD_IN_PROGRESS);
		stateToAction.put(downloadFailedOccurredAndThuNotYet, new AttFailedThuDownloading(context,
				messagingServiceManager));

		ThumbnailViewStateObject downloadFailedOccurredAndThuFailed = new ThumbnailViewStateObject(
			ThumbnailViewStateObject.InnerState.DOWNLOAD_STOPPED_ERROR_OCCURRED,
			ThumbnailViewStateObject.InnerState.DOWNLOAD_STOPPED_ERROR_OCCURRED);
		stateToAction.put(downloadFailedOccurredAndThuFailed, new AttFailedThuFailed(context,
			messagingServiceManager));

		ThumbnailViewStateObject attPdfAndThuNotYetPdf = new ThumbnailViewStateObject(
				ThumbnailViewStateObject.InnerState.DOWNLOAD_SUCCESSFUL,
				ThumbnailViewStateObject.InnerState.STILL_NOT_DOWNLOADED);
		stateToAction.put(attPdfAndThuNotYetPdf, new AttDownloadedThuDownloading(context, messagingServiceManager));

		// Pairs with a NULL_REF thumbnail state cover incoming items whose getThumbnail() returned
		// null, and waiting-for-approval items whose thumbnail is not DOWNLOADED.
		ThumbnailViewStateObject attPdfAndThuNull = new ThumbnailViewStateObject(
				ThumbnailViewStateObject.InnerState.DOWNLOAD_SUCCESSFUL, ThumbnailViewStateObject.InnerState.NULL_REF);
		stateToAction.put(attPdfAndThuNull, new AttDownloadedThuNull(context, messagingServiceManager));

		ThumbnailViewStateObject attNotYetAndThuNull = new ThumbnailViewStateObject(
				ThumbnailViewStateObject.InnerState.DOWNLOAD_IN_PROGRESS, ThumbnailViewStateObject.InnerState.NULL_REF);
		stateToAction.put(attNotYetAndThuNull, new AttDownloadingThuNull(context, messagingServiceManager));

		ThumbnailViewStateObject attFailedAndThuNull = new ThumbnailViewStateObject(
				ThumbnailViewStateObject.InnerState.DOWNLOAD_STOPPED_ERROR_OCCURRED,
				ThumbnailViewStateObject.InnerState.NULL_REF);
		stateToAction.put(attFailedAndThuNull, new AttFailedThuNull(context, messagingServiceManager));

		// The three send states are only produced for outgoing items and never carry a thumbnail
		// state.
		ThumbnailViewStateObject attSentAndThuNull = new ThumbnailViewStateObject(
				ThumbnailViewStateObject.InnerState.SENT_SUCCESSFUL, ThumbnailViewStateObject.InnerState.NULL_REF);
		stateToAction.put(attSentAndThuNull, new AttSent(context, messagingServiceManager));

		ThumbnailViewStateObject attSendingAndThuNull = new ThumbnailViewStateObject(
				ThumbnailViewStateObject.InnerState.SENDING_IN_PROGRESS, ThumbnailViewStateObject.InnerState.NULL_REF);
		stateToAction.put(attSendingAndThuNull, new AttSending(context, messagingServiceManager));

		ThumbnailViewStateObject attSendFailedAndThuNull = new ThumbnailViewStateObject(
				ThumbnailViewStateObject.InnerState.SEND_STOPPED_ERROR_OCCURRED,
				ThumbnailViewStateObject.InnerState.NULL_REF);
		stateToAction.put(attSendFailedAndThuNull, new AttSendFailed(context, messagingServiceManager));

		// Waiting for approval is stored twice, once with a downloaded thumbnail and once with
		// NULL_REF for any other or missing thumbnail.
		ThumbnailViewStateObject waitingForDownloadApproveAndThuNull = new ThumbnailViewStateObject(
				ThumbnailViewStateObject.InnerState.WAITING_FOR_DOWNLOAD_APPROVE,
				ThumbnailViewStateObject.InnerState.NULL_REF);

		stateToAction.put(waitingForDownloadApproveAndThuNull, new AttDownloadApproveThuNull(context, messagingServiceManager));

		ThumbnailViewStateObject waitingForDownloadApproveAndThuDownloaded = new ThumbnailViewStateObject(
				ThumbnailViewStateObject.InnerState.WAITING_FOR_DOWNLOAD_APPROVE,
				ThumbnailViewStateObject.InnerState.DOWNLOAD_SUCCESSFUL);

		stateToAction.put(waitingForDownloadApproveAndThuDownloaded, new AttDownloadApproveThuDownloaded(context, messagingServiceManager));
	}

	/**
	 * Returns the view for one list item. Example: an incoming attachment DOWNLOADED with a
	 * thumbnail AUTO_GENERATED yields (DOWNLOAD_SUCCESSFUL, DOWNLOAD_SUCCESSFUL), which selects
	 * AttDownloadedThuDownloaded.
	 */
	public View getView(MsiAttachment msiAttachmentFromUnderlayingList, boolean isIncoming) {

		ThumbnailViewStateObject stateObj = ThumbnailViewStateObject.getStateObjectForMsiAttachment(msiAttachmentFromUnderlayingList, isIncoming);
		ThumbnailViewCreator thumbnailViewCreator = stateToAction.get(stateObj);
		View viewToReturn;

		if (thumbnailViewCreator != null) {
			viewToReturn = thumbnailViewCreator.createThumbnailView(msiAttachmentFromUnderlayingList, isIncoming);
		} else {
			// Fallback for a pair with no entry: the creator registered under (NULL_REF, NULL_REF)
			// builds the view instead.
			ThumbnailViewStateObject nullStateObj = ThumbnailViewStateObject.getStateForNullObject();
			viewToReturn = stateToAction.get(nullStateObj).createThumbnailView(msiAttachmentFromUnderlayingList, isIncoming);
		}

		// Wrapping depends only on the matched creator's addParent flag; on the fallback path
		// thumbnailViewCreator is null, so that view is never wrapped here.
		boolean addParent = false;
		if (thumbnailViewCreator != null && thumbnailViewCreator.addParent) {
			addParent = true;
		}

		// A view that already is a ContainerView is returned unchanged, so it is not nested inside
		// a second container.
		if (addParent && !(viewToReturn instanceof ContainerView)) {
			viewToReturn = addParentViewToScaleImageCorrectly(viewToReturn);
		}
		return viewToReturn;
	}

	/**
	 * Creates a new ContainerView with the factory's context and adds the child as its only child;
	 * callers receive the container in place of the original view.
	 */
	private View addParentViewToScaleImageCorrectly(View childToAddToContainerView) {
		ContainerView parent = new ContainerView(this.context);
		parent.addView(childToAddToContainerView);
		return parent;
	}

}
