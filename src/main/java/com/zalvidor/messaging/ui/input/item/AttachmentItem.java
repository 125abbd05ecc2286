/*
 * Common contract for attachment entries: accessors for the file, thumbnail and MIME type, the
 * stored MsiAttachment, and store(), which reports its result through StoreCallback.
 */
package com.zalvidor.messaging.ui.input.item;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorableCallback;

/**
 * This class is interface provides common api for attachment items.
 */
public interface AttachmentItem {

    String getFilePath();

    String getThumbnailFilePath();

    Bitmap getThumbnail();

    String getMimeType();

    MsiAttachment getMsiAttachment();

    void store(final Context context, StoreCallback callback);

    /**
     * Receives the stored MsiAttachment on success or the storage layer's error code on failure.
     */
    interface StoreCallback {

        void onStoreAttachmentSuccess(MsiAttachment msiAttachment);

        void onStoreAttachmentError(AttachmentsStorableCallback.CallbackCode errorCode);
    }
}
