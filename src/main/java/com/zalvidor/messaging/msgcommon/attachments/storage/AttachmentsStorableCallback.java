package com.zalvidor.messaging.msgcommon.attachments.storage;

/**
 * Interface which should be implemented by user of the
 * AttachmentStorableTasksManager for receiving callback about finishing attachment files storing
 */

public interface AttachmentsStorableCallback {
    /**
     * Each store step has a SUCCEED and a FAILED value. Thumbnail creation has two success codes,
     * one for byte array and one for bitmap.
     */
    enum CallbackCode {
        ATTACHMENT_PAIR_STORE_SUCCEED,
        ATTACHMENT_PAIR_STORE_FAILED,
        FILE_STORE_SUCCEED,
        FILE_STORE_FAILED,
        ATTACHMENT_STORE_SUCCEED,
        ATTACHMENT_STORE_FAILED,
        THUMBNAIL_STORE_SUCCEED,
        THUMBNAIL_STORE_FAILED,
        THUMBNAIL_FILE_STORE_SUCCEED,
        THUMBNAIL_FILE_STORE_FAILED,
        ATTACHMENT_FILE_STORE_SUCCEED,
        ATTACHMENT_FILE_STORE_FAILED,
        BYTE_ARRAY_THUMBNAIL_CREATED,
        BITMAP_THUMBNAIL_CREATED,
        THUMBNAIL_CREATION_FAILED
    }

    /**
     * Only success carries data; error reports the code alone.
     */
    void success(CallbackCode code, Object data);
    void error(CallbackCode code);
}
