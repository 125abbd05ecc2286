/*
 * Inserts the storable's file as one row of the attachment parts table, with no attachment row
 * linking to it. On completion it reports FILE_STORE_SUCCEED with the parts URI plus the new id,
 * or FILE_STORE_FAILED. StoreFileInDatabase is also the base for the attachment and thumbnail
 * variants, which keep its storable and context and replace store and the reported codes.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.messaging.msgcommon.SHAHelper;
import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorableCallback;
import com.zalvidor.messaging.msgcommon.attachments.storage.FileStorable;
import com.zalvidor.messaging.msgcommon.attachments.storage.StoreTask;

import java.util.concurrent.Executor;

public class SaveFileInDatabaseTask extends StoreTask {
    @Override
    public void execute(Executor executor) {
        new StoreFileInDatabase(mAttachmentStorable.getFileStorable(), mCallback,
                mAttachmentsStorableCallback).executeOnExecutor(executor);
    }

    public static class StoreFileInDatabase extends StoreInDatabase {
        /**
         * Its context is also the one the content resolver is taken from, through getContext.
         */
        protected final FileStorable mStorable;

        public StoreFileInDatabase(FileStorable storage, TaskExecutionCallback callback,
                                   AttachmentsStorableCallback attachmentsStorableCallback) {
            super(callback, attachmentsStorableCallback);
            mStorable = storage;
        }

        @Override
        protected long store() throws SHAHelper.ShaFingerprintException {
            ContentValues attachmentContent = createContentValues(mStorable);
            return insertFilePart(attachmentContent);
        }

        @Override
        protected AttachmentsStorableCallback.CallbackCode getSuccessCallbackCode() {
            return AttachmentsStorableCallback.CallbackCode.FILE_STORE_SUCCEED;
        }

        @Override
        protected Uri getSuccessUri() {
            return Messaging.AttachmentsParts.CONTENT_URI;
        }

        @Override
        protected AttachmentsStorableCallback.CallbackCode getErrorCallbackCode() {
            return AttachmentsStorableCallback.CallbackCode.FILE_STORE_FAILED;
        }

        @Override
        protected Context getContext() {
            return mStorable.getContext();
        }
    }
}
