/*
 * Stores a new attachment once and reports the resulting MsiAttachment to the caller. store()
 * keeps the context and the callback, asks the subclass for a configured
 * AttachmentsStorageBuilder, registers itself as that builder's callback and executes it. The
 * storage layer then calls success() with a Uri or error() with a code. success() queries the Uri
 * and builds the attachment from the first row, and later store() calls hand that attachment back
 * without storing again.
 */
package com.zalvidor.messaging.ui.input.item;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorableCallback;
import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorageBuilder;

import java.lang.ref.WeakReference;

/**
 * This class provides common implementation of storing attachments.
 */
public abstract class AttachmentAbstractItem implements AttachmentItem, AttachmentsStorableCallback {

    /**
     * Held weakly so a pending store does not keep the context alive; success() reads it back and
     * skips the query if it was collected.
     */
    protected WeakReference<Context> context;
    private StoreCallback callback;
    private MsiAttachment attachment;


    @Override
    public void store(final Context context, final StoreCallback callback) {
        // A non-null attachment means an earlier store already succeeded, so only the first
        // successful store writes anything.
        if (attachment == null) {
            //Prevent double storing - Store only new items
            this.context = new WeakReference<>(context);
            this.callback = callback;
            AttachmentsStorageBuilder attachmentsStorageBuilder = getAttachmentsStorableBuilder(context);
            // Registering this object routes the storage result back to error() or success(),
            // which then notify the StoreCallback saved above.
            attachmentsStorageBuilder.withCallback(this);
            attachmentsStorageBuilder.build().execute();
        } else {
            if (callback != null) {
                callback.onStoreAttachmentSuccess(attachment);
            }
        }
    }

    protected abstract AttachmentsStorageBuilder getAttachmentsStorableBuilder(final Context context);

    @Override
    public MsiAttachment getMsiAttachment() {
        return attachment;
    }

    @Override
    public void error(CallbackCode errorCode) {
        if (callback != null) {
            callback.onStoreAttachmentError(errorCode);
        }
    }

    @Override
    public void success(CallbackCode eventCode, Object object) {
        // Results that are not a Uri are ignored and the StoreCallback is not called at all.
        if (object instanceof Uri) {
            Uri uri = (Uri) object;
            Context currentContext = context != null ? context.get() : null;
            ContentResolver contentResolver = currentContext != null ? currentContext.getContentResolver() : null;
            // If the context was collected or the query yields no rows, attachment keeps its
            // previous value, possibly null, and the callback below still receives it.
            Cursor cursor = contentResolver != null ? contentResolver.query(uri, null, null, null, null, null) : null;
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    attachment = MsiAttachment.getFromCursor(currentContext, cursor, cursor.getPosition());
                }
            } finally {
                // Closed in finally so the cursor is released even when getFromCursor throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (callback != null) {
                callback.onStoreAttachmentSuccess(attachment);
            }
        }
    }

}
