/*
 * Records a thumbnail on its own. It inserts a parts row for the AttachmentStorable's thumbnail
 * storable, then an attachment row that refers to it only through thumbnail_id. It inherits the
 * storable field and context from StoreFileInDatabase and reports THUMBNAIL_STORE codes with an
 * Attachments URI.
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

public class SaveThumbnailInDatabaseTask extends StoreTask {
    @Override
    public void execute(Executor executor) {
        // The thumbnail storable is read when execute runs, so it must be non-null by then, since
        // createContentValues reads its path and status.
        new SaveThumbnailInDatabase(mAttachmentStorable.getThumbnailStorable(),
                mCallback, mAttachmentsStorableCallback).executeOnExecutor(executor);
    }

    public static class SaveThumbnailInDatabase extends SaveFileInDatabaseTask.StoreFileInDatabase {

        public SaveThumbnailInDatabase(FileStorable storage, TaskExecutionCallback callback,
                                       AttachmentsStorableCallback attachmentsStorableCallback) {
            super(storage, callback, attachmentsStorableCallback);
        }

        @Override
        protected long store() throws SHAHelper.ShaFingerprintException {
            ContentValues thumbnailContent = createContentValues(mStorable);
            return insertAttachment(null, thumbnailContent);
        }

        @Override
        protected AttachmentsStorableCallback.CallbackCode getSuccessCallbackCode() {
            return AttachmentsStorableCallback.CallbackCode.THUMBNAIL_STORE_SUCCEED;
        }

        @Override
        protected Uri getSuccessUri() {
            return Messaging.Attachments.CONTENT_URI;
        }

        @Override
        protected AttachmentsStorableCallback.CallbackCode getErrorCallbackCode() {
            return AttachmentsStorableCallback.CallbackCode.THUMBNAIL_STORE_FAILED;
        }
    }
}
