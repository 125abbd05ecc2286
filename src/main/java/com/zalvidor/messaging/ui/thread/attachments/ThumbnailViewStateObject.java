/*
 * Turns an MsiAttachment's part statuses into an immutable pair of InnerState values (attachment,
 * thumbnail) that serves as a HashMap key. Outgoing items read only the attachment part and always
 * get NULL_REF as the thumbnail state. Incoming items read both parts, or only the attachment part
 * when no thumbnail part exists. Any status combination no branch recognizes becomes the NULL_REF
 * pair, the same value getStateForNullObject returns. equals and hashCode compare both fields, so
 * separately built instances match each other as map keys.
 */
package com.zalvidor.messaging.ui.thread.attachments;

import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;

public class ThumbnailViewStateObject {

	/**
	 * One enum covers download, send and approval states, and the same values fill both the
	 * attachment slot and the thumbnail slot.
	 */
	enum InnerState {
		DOWNLOAD_SUCCESSFUL, STILL_NOT_DOWNLOADED, DOWNLOAD_STOPPED_ERROR_OCCURRED, DOWNLOAD_IN_PROGRESS, NULL_REF, SENT_SUCCESSFUL, SENDING_IN_PROGRESS, SEND_STOPPED_ERROR_OCCURRED, WAITING_FOR_DOWNLOAD_APPROVE
	};

	/**
	 * Both fields are final and set only in the constructor, so a key's hash code cannot change
	 * after it is put into a map.
	 */
	final InnerState attachmentInnerState;
	final InnerState thumbnailInnerState;

	ThumbnailViewStateObject(InnerState attachmentInnerState, InnerState thumbnailInnerState) {
		this.attachmentInnerState = attachmentInnerState;
		this.thumbnailInnerState = thumbnailInnerState;
	}

	static ThumbnailViewStateObject getStateObjectForMsiAttachment(final MsiAttachment msiAttachmentFromUnderlayingList,
			boolean isIncoming) {
		if (isIncoming) {
			return getStateObjectForIncomingMsiAttachment(msiAttachmentFromUnderlayingList);
		} else {
			return getStateObjectForOutgoingMsiAttachment(msiAttachmentFromUnderlayingList);
		}
	}

	/**
	 * Example: status NOT_SEND is reported as SENDING_IN_PROGRESS, the same as SENDING. Any status
	 * other than SEND, SENDING, NOT_SEND and SEND_FAILED yields the NULL_REF pair. getAttachment()
	 * is read without a null check, so the item must carry an attachment part.
	 */
	private static ThumbnailViewStateObject getStateObjectForOutgoingMsiAttachment(final MsiAttachment msiAttachmentFromUnderlayingList) {
		MsiAttachmentParts attachmentParts = msiAttachmentFromUnderlayingList.getAttachment();
		MsiAttachmentParts.Status status = attachmentParts.getStatus();
		if (status == MsiAttachmentParts.Status.SEND) {
			return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.SENT_SUCCESSFUL,
					ThumbnailViewStateObject.InnerState.NULL_REF);
		} else if (status == MsiAttachmentParts.Status.SENDING || status == MsiAttachmentParts.Status.NOT_SEND) {
			return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.SENDING_IN_PROGRESS,
					ThumbnailViewStateObject.InnerState.NULL_REF);
		} else if (status == MsiAttachmentParts.Status.SEND_FAILED) {
			return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.SEND_STOPPED_ERROR_OCCURRED,
					ThumbnailViewStateObject.InnerState.NULL_REF);
		} else {
			return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.NULL_REF,
					ThumbnailViewStateObject.InnerState.NULL_REF);
		}
	}

	/**
	 * Branches are tested in order and the first match wins, so a combination is never reached by
	 * a later branch it also fits. Every path reads the attachment part's status, so that part
	 * must be present.
	 */
	private static ThumbnailViewStateObject getStateObjectForIncomingMsiAttachment(
			final MsiAttachment msiAttachmentFromUnderlayingList) {
		MsiAttachmentParts.Status attachmentStatus;
		MsiAttachmentParts.Status thumbnailStatus;
		MsiAttachmentParts attachmentPart = msiAttachmentFromUnderlayingList.getAttachment();
		MsiAttachmentParts thumbnailPart = msiAttachmentFromUnderlayingList.getThumbnail();

		if (null != thumbnailPart) {
			attachmentStatus = attachmentPart.getStatus();
			thumbnailStatus = thumbnailPart.getStatus();

			if (attachmentStatus == MsiAttachmentParts.Status.DOWNLOADED
					&& thumbnailStatus == MsiAttachmentParts.Status.DOWNLOADED) {

				return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.DOWNLOAD_SUCCESSFUL,
						ThumbnailViewStateObject.InnerState.DOWNLOAD_SUCCESSFUL);
			}

			// A thumbnail AUTO_GENERATED counts as downloaded, but only next to a DOWNLOADED
			// attachment. This test sits before the broader DOWNLOADED-and-not-DOWNLOADED branch
			// below, which would otherwise report STILL_NOT_DOWNLOADED.
			if (attachmentStatus == MsiAttachmentParts.Status.DOWNLOADED
					&& thumbnailStatus == MsiAttachmentParts.Status.AUTO_GENERATED) {

				return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.DOWNLOAD_SUCCESSFUL,
						ThumbnailViewStateObject.InnerState.DOWNLOAD_SUCCESSFUL);
			} else if ((attachmentStatus == MsiAttachmentParts.Status.DOWNLOADING
					|| attachmentStatus == MsiAttachmentParts.Status.NOT_DOWNLOADED || attachmentStatus == MsiAttachmentParts.Status.DOWNLOAD_APPROVE_GRANTED)
					&& thumbnailStatus == MsiAttachmentParts.Status.DOWNLOADED) {

				// NOT_DOWNLOADED and DOWNLOAD_APPROVE_GRANTED are grouped with DOWNLOADING as in
				// progress.
				return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.DOWNLOAD_IN_PROGRESS,
						ThumbnailViewStateObject.InnerState.DOWNLOAD_SUCCESSFUL);
			} else if (attachmentStatus == MsiAttachmentParts.Status.DOWNLOADED
					&& thumbnailStatus != MsiAttachmentParts.Status.DOWNLOADED) {

				// Example: attachment DOWNLOADED with thumbnail DOWNLOADING gives
				// (DOWNLOAD_SUCCESSFUL, STILL_NOT_DOWNLOADED).
				return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.DOWNLOAD_SUCCESSFUL,
						ThumbnailViewStateObject.InnerState.STILL_NOT_DOWNLOADED);
			} else if ((attachmentStatus == MsiAttachmentParts.Status.DOWNLOADING
					|| attachmentStatus == MsiAttachmentParts.Status.NOT_DOWNLOADED || attachmentStatus == MsiAttachmentParts.Status.DOWNLOAD_APPROVE_GRANTED)
					&& thumbnailStatus != MsiAttachmentParts.Status.DOWNLOADED) {

				return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.DOWNLOAD_IN_PROGRESS,
						ThumbnailViewStateObject.InnerState.STILL_NOT_DOWNLOADED);
			} else if (attachmentStatus == MsiAttachmentParts.Status.DOWNLOAD_FAILED
					&& thumbnailStatus == MsiAttachmentParts.Status.DOWNLOADED) {

				return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.DOWNLOAD_STOPPED_ERROR_OCCURRED,
						ThumbnailViewStateObject.InnerState.DOWNLOAD_SUCCESSFUL);
			} else if (attachmentStatus == MsiAttachmentParts.Status.DOWNLOAD_FAILED
					&& (thumbnailStatus == MsiAttachmentParts.Status.DOWNLOADING
							|| thumbnailStatus == MsiAttachmentParts.Status.NOT_DOWNLOADED)) {

				// Example: attachment DOWNLOAD_FAILED with thumbnail NOT_DOWNLOADED gives
				// (DOWNLOAD_STOPPED_ERROR_OCCURRED, DOWNLOAD_IN_PROGRESS).
				return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.DOWNLOAD_STOPPED_ERROR_OCCURRED,
						ThumbnailViewStateObject.InnerState.DOWNLOAD_IN_PROGRESS);
			} else if (attachmentStatus == MsiAttachmentParts.Status.DOWNLOAD_FAILED
					&& thumbnailStatus == MsiAttachmentParts.Status.DOWNLOAD_FAILED) {

				return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.DOWNLOAD_STOPPED_ERROR_OCCURRED,
						ThumbnailViewStateObject.InnerState.DOWNLOAD_STOPPED_ERROR_OCCURRED);
			} else if (attachmentStatus == MsiAttachmentParts.Status.WAITING_FOR_DOWNLOAD_APPROVE
					&& thumbnailStatus == MsiAttachmentParts.Status.DOWNLOADED) {

				return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.WAITING_FOR_DOWNLOAD_APPROVE,
						ThumbnailViewStateObject.InnerState.DOWNLOAD_SUCCESSFUL);
			} else if (attachmentStatus == MsiAttachmentParts.Status.WAITING_FOR_DOWNLOAD_APPROVE
					&& thumbnailStatus == MsiAttachmentParts.Status.DOWNLOADED) {

				return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.WAITING_FOR_DOWNLOAD_APPROVE,
						ThumbnailViewStateObject.InnerState.DOWNLOAD_SUCCESSFUL);
			} else if (attachmentStatus == MsiAttachmentParts.Status.WAITING_FOR_DOWNLOAD_APPROVE
				&& thumbnailStatus != MsiAttachmentParts.Status.DOWNLOADED) {

				// Any thumbnail status other than DOWNLOADED is reported as NULL_REF here, the
				// same as when no thumbnail part exists.
				return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.WAITING_FOR_DOWNLOAD_APPROVE,
					ThumbnailViewStateObject.InnerState.NULL_REF);
		}
}

		// Also reached when a thumbnail exists but no branch above matched; this test is then
		// false, so such items fall to the NULL_REF pair, e.g. attachment DOWNLOAD_FAILED with
		// thumbnail AUTO_GENERATED.
		if (null == thumbnailPart) {

			// With no thumbnail part, the attachment status alone is mapped with the same
			// groupings as above, and NULL_REF fills the thumbnail slot.
			MsiAttachmentParts.Status status = attachmentPart.getStatus();
			if (status == MsiAttachmentParts.Status.DOWNLOADED) {
				return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.DOWNLOAD_SUCCESSFUL,
					ThumbnailViewStateObject.InnerState.NULL_REF);
			} else if (status == MsiAttachmentParts.Status.DOWNLOADING
					|| status == MsiAttachmentParts.Status.NOT_DOWNLOADED || status == MsiAttachmentParts.Status.DOWNLOAD_APPROVE_GRANTED) {
				return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.DOWNLOAD_IN_PROGRESS,
						ThumbnailViewStateObject.InnerState.NULL_REF);
			} else if (status == MsiAttachmentParts.Status.DOWNLOAD_FAILED) {
				return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.DOWNLOAD_STOPPED_ERROR_OCCURRED,
						ThumbnailViewStateObject.InnerState.NULL_REF);
			} else if (attachmentPart.getStatus() == MsiAttachmentParts.Status.WAITING_FOR_DOWNLOAD_APPROVE) {
				return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.WAITING_FOR_DOWNLOAD_APPROVE,
						ThumbnailViewStateObject.InnerState.NULL_REF);
			}
		}
		return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.NULL_REF,
				ThumbnailViewStateObject.InnerState.NULL_REF);

	}

	/**
	 * Builds the key under which the factory stores its fallback creator.
	 */
	static ThumbnailViewStateObject getStateForNullObject() {
		return new ThumbnailViewStateObject(ThumbnailViewStateObject.InnerState.NULL_REF,
				ThumbnailViewStateObject.InnerState.NULL_REF);
	}

	/**
	 * The getClass comparison rejects subclasses, and enum fields compare by identity, so two
	 * instances are equal exactly when both states match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ThumbnailViewStateObject that = (ThumbnailViewStateObject) o;

		if (attachmentInnerState != that.attachmentInnerState) return false;
		if (thumbnailInnerState != that.thumbnailInnerState) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Calls hashCode on both fields, so neither may be null; every constructor call in this
		// class passes enum constants. Equal pairs give equal results, as HashMap lookups require.
		int result = attachmentInnerState.hashCode();
		result = 31 * result + thumbnailInnerState.hashCode();
		return result;
	}

}
