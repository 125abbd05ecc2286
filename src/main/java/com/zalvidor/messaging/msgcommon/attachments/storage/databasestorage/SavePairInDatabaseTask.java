/*
 * Stores an attachment and its thumbnail as one database entry. Each present side becomes its own
 * row in the parts table, and a single attachment row then links them through attachment_id and
 * thumbnail_id. Unlike the other save tasks, it holds the whole AttachmentStorable rather than one
 * FileStorable, and takes its context from that object.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.messaging.msgcommon.SHAHelper;
import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentStorable;
import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorableCallback;
import com.zalvidor.messaging.msgcommon.attachments.storage.StoreTask;

import java.util.concurrent.Executor;

public class SavePairInDatabaseTask extends StoreTask {
    @Override
    public void execute(Executor executor) {
        // Passes the holder itself, not one of its storables.
        new SavePairInDatabase(mAttachmentStorable,
                mCallback, mAttachmentsStorableCallback).executeOnExecutor(executor);
    }

    public static class SavePairInDatabase extends StoreInDatabase {
        protected AttachmentStorable mStorable;
        public SavePairInDatabase(AttachmentStorable storage, TaskExecutionCallback callback,
                                  AttachmentsStorableCallback attachmentsStorableCallback) {
            super(callback, attachmentsStorableCallback);
            mStorable = storage;
        }

        @Override
        protected long store() throws SHAHelper.ShaFingerprintException {
            ContentValues attachmentContent = null;
            ContentValues thumbnailContent = null;
            if (mStorable.getAttachmentStorable() != null) {
                attachmentContent = createContentValues(mStorable.getAttachmentStorable());
            }

            if (mStorable.getThumbnailStorable() != null) {
                thumbnailContent = createContentValues(mStorable.getThumbnailStorable());
            }

            return insertAttachment(attachmentContent, thumbnailContent);
        }

        @Override
        protected AttachmentsStorableCallback.CallbackCode getSuccessCallbackCode() {
            return AttachmentsStorableCallback.CallbackCode.ATTACHMENT_PAIR_STORE_SUCCEED;
        }

        @Override
        protected Uri getSuccessUri() {
            return Messaging.Attachments.CONTENT_URI;
        }

        @Override
        protected AttachmentsStorableCallback.CallbackCode getErrorCallbackCode() {
            return AttachmentsStorableCallback.CallbackCode.ATTACHMENT_PAIR_STORE_FAILED;
        }

        @Override
        protected Context getContext() {
            return mStorable.getContext();
        }
    }
}
