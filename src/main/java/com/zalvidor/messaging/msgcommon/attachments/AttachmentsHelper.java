/*
 * Answers yes/no questions about a message attachment and its two parts, the main part and the
 * optional thumbnail part. Each method either checks a part's MIME type through MimeUtils or
 * compares its transfer status with MsiAttachmentParts.Status constants. Every method is static
 * and keeps no state, so calls may come in any order. Methods taking an MsiAttachment reach the
 * parts through getAttachment() and getThumbnail(). Some of them turn a null attachment or part
 * into false, while others dereference it directly and need non-null input.
 */
package com.zalvidor.messaging.msgcommon.attachments;

import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.messaging.msgcommon.MimeUtils;

// AttachmentsHelper class
// implementation of helper methods, using in high level attachment processing
// NOTE!!! This class should not have any methods that operate low level data structures like file locations, database structure, byte or bitmap precessing, etc.

public class AttachmentsHelper {

    private AttachmentsHelper() {

    }

    /**
     * A type counts as supported only when MimeUtils maps it to a file extension; a null part, a
     * null type or an unmapped type all give false.
     */
    public static boolean isSupportedMimeType(MsiAttachmentParts attachmentPart) {
        return attachmentPart != null && attachmentPart.getMimeType() != null && MimeUtils.getExtensionFromMimeType(attachmentPart.getMimeType()) != null;
    }

    /**
     * Thumbnails are offered only for types that MimeUtils reports as images.
     */
    public static boolean isThumbnailSupportedMimeType(MsiAttachmentParts attachmentPart) {
        return attachmentPart != null && attachmentPart.getMimeType() != null && MimeUtils.isMimeTypeImage(attachmentPart.getMimeType());
    }

    public static boolean hasAttachmentSupportedMimeType(MsiAttachment attachment) {
        return attachment != null && isSupportedMimeType(attachment.getAttachment());
    }

    public static boolean isAttachmentWithoutThumbnailWhichIsSupported(MsiAttachment attachment) {
        // Needs a non-null attachment, since isThumbnailMissing reads it without a check; a null
        // main part then gives false through isSupportedMimeType.
        return isThumbnailMissing(attachment) && isSupportedMimeType(attachment.getAttachment());
    }

    public static boolean isThumbnailMissing(MsiAttachment attachment) {
        return attachment.getThumbnail() == null;
    }

    public static boolean isThumbnailAvailableAndHasSupportedMimeType(MsiAttachment attachment) {
        // Checks the thumbnail part's own type, not the main part's; the attachment itself must
        // not be null.
        return attachment.getThumbnail() != null && isSupportedMimeType(attachment.getThumbnail());
    }

    public static boolean isAttachmentNotDownloaded(MsiAttachmentParts attachmentPart) {
        // True for every status except DOWNLOADED, a null status included, because
        // DOWNLOADED.equals(null) is false; the part must not be null.
        return !MsiAttachmentParts.Status.DOWNLOADED.equals(attachmentPart.getStatus());
    }

    public static boolean isAttachmentNotDownloadedYet(MsiAttachmentParts attachmentPart) {
        // Narrower than isAttachmentNotDownloaded: only NOT_DOWNLOADED counts, so DOWNLOADING or
        // DOWNLOAD_FAILED give false.
        return MsiAttachmentParts.Status.NOT_DOWNLOADED.equals(attachmentPart.getStatus());
    }

    public static boolean isAttachmentDownloading(MsiAttachmentParts attachmentPart) {
        return MsiAttachmentParts.Status.DOWNLOADING.equals(attachmentPart.getStatus());
    }

    // downloading
    public static boolean isAttachmentDownloadingOrPending(MsiAttachmentParts attachmentPart) {
        // Pending here means NOT_DOWNLOADED; any other status, such as DOWNLOAD_FAILED, leaves the
        // result false.
        boolean isDownloading = false;

        isDownloading |= (attachmentPart.getStatus() == MsiAttachmentParts.Status.DOWNLOADING);
        isDownloading |= (attachmentPart.getStatus() == MsiAttachmentParts.Status.NOT_DOWNLOADED);

        return isDownloading;
    }

    // downloading
    public static boolean isAttachmentDownloading(MsiAttachment attachment) {
        // Overload that accepts null: a null attachment or main part yields false instead of
        // throwing.
        return attachment != null && attachment.getAttachment() != null ? MsiAttachmentParts.Status.DOWNLOADING.equals(attachment.getAttachment().getStatus()) : false;
    }

    public static boolean isAttachmentNotSend(MsiAttachmentParts attachmentPart) {
        // Any status other than SEND, null included, counts as not sent.
        return !MsiAttachmentParts.Status.SEND.equals(attachmentPart.getStatus());
    }

    public static boolean isAttachmentNotSendYet(MsiAttachmentParts attachmentPart) {
        // Only the in-flight states SENDING and NOT_SEND count; SEND_FAILED gives false.
        return MsiAttachmentParts.Status.SENDING.equals(attachmentPart.getStatus()) || MsiAttachmentParts.Status.NOT_SEND.equals(attachmentPart.getStatus());
    }

    public static boolean isThumbnail(MsiAttachment attachment, MsiAttachmentParts attachmentParts) {
        // Matches by part id: the part is the thumbnail only when its id equals that of the
        // attachment's thumbnail; attachmentParts must be non-null once a thumbnail exists.
        return attachment != null && attachment.getThumbnail() != null && attachment.getThumbnail().getAttachmentPartId() == attachmentParts.getAttachmentPartId();
    }

    public static boolean isSendingFailed(MsiAttachment attachment) {
        return attachment != null && attachment.getAttachment() != null ? MsiAttachmentParts.Status.SEND_FAILED.equals(attachment.getAttachment().getStatus()) : false;
    }

    public static boolean isAttachmentDownloadFailed(MsiAttachment attachment) {
        return attachment != null && attachment.getAttachment() != null ? MsiAttachmentParts.Status.DOWNLOAD_FAILED.equals(attachment.getAttachment().getStatus()) : false;
    }

    public static boolean isThumbnailDownloadFailed(MsiAttachment attachment) {
        return attachment != null && attachment.getThumbnail() != null ? MsiAttachmentParts.Status.DOWNLOAD_FAILED.equals(attachment.getThumbnail().getStatus()) : false;
    }

    public static boolean isThumbnailDownloaded(MsiAttachment attachment) {
        return attachment != null && attachment.getThumbnail() != null ? MsiAttachmentParts.Status.DOWNLOADED.equals(attachment.getThumbnail().getStatus()) : false;
    }

    public static boolean isAttachmentDownloaded(MsiAttachment attachment) {
        return attachment != null && attachment.getAttachment() != null ? MsiAttachmentParts.Status.DOWNLOADED.equals(attachment.getAttachment().getStatus()) : false;
    }

    public static boolean isThumbnailDownloadingOrPending(MsiAttachment attachment) {
        boolean isDownloading = false;

        // A missing attachment or thumbnail means nothing is pending, so the result stays false.
        if (attachment != null && attachment.getThumbnail() != null) {
            isDownloading |= (attachment.getThumbnail().getStatus() == MsiAttachmentParts.Status.DOWNLOADING);
            isDownloading |= (attachment.getThumbnail().getStatus() == MsiAttachmentParts.Status.NOT_DOWNLOADED);
        }

        return isDownloading;
    }

    public static boolean isLargeAttachment(MsiAttachment attachment) {
        // Reads the size flag kept on the main part; both the attachment and its main part must be
        // non-null.
        return attachment.getAttachment().isAttachmentNotDownloadedBecauseOfSize();
    }

    public static boolean isAttachmentSending(MsiAttachment attachment) {
        // Same status test as isAttachmentNotSendYet, applied to the main part, which must not be
        // null.
        MsiAttachmentParts.Status status = attachment.getAttachment().getStatus();
        return MsiAttachmentParts.Status.SENDING.equals(status) || MsiAttachmentParts.Status.NOT_SEND.equals(status);
    }
}
