/*
 * Records the main attachment file in the database. It inserts a file-part row for the
 * AttachmentStorable's attachment storable, then an attachment row that points to it, and reports
 * success with an Attachments URI. It reuses StoreFileInDatabase for the storable field, context
 * and row building, and changes only what is inserted and which codes and URI are reported.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage;

import android.content.ContentValues;
import android.net.Uri;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.messaging.msgcommon.SHAHelper;
import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorableCallback;
import com.zalvidor.messaging.msgcommon.attachments.storage.FileStorable;
import com.zalvidor.messaging.msgcommon.attachments.storage.StoreTask;

import java.util.concurrent.Executor;

public class SaveAttachmentInDatabaseTask extends StoreTask {
    @Override
    public void execute(Executor executor) {
        // Works on getAttachmentStorable rather than getFileStorable, which the base file task
        // uses.
        new SaveAttachmentInDatabase(mAttachmentStorable.getAttachmentStorable(),
                mCallback, mAttachmentsStorableCallback).executeOnExecutor(executor);
    }

    public static class SaveAttachmentInDatabase extends SaveFileInDatabaseTask.StoreFileInDatabase {
        public SaveAttachmentInDatabase(FileStorable storage, TaskExecutionCallback callback,
                                        AttachmentsStorableCallback attachmentsStorableCallback) {
            super(storage, callback, attachmentsStorableCallback);
        }

        @Override
        protected long store() throws SHAHelper.ShaFingerprintException {
            ContentValues attachmentContent = createContentValues(mStorable);
            return insertAttachment(attachmentContent, null);
        }

        @Override
        protected AttachmentsStorableCallback.CallbackCode getSuccessCallbackCode() {
            return AttachmentsStorableCallback.CallbackCode.ATTACHMENT_STORE_SUCCEED;
        }

        @Override
        protected Uri getSuccessUri() {
            return Messaging.Attachments.CONTENT_URI;
        }

        @Override
        protected AttachmentsStorableCallback.CallbackCode getErrorCallbackCode() {
            return AttachmentsStorableCallback.CallbackCode.ATTACHMENT_STORE_FAILED;
        }
    }
}
