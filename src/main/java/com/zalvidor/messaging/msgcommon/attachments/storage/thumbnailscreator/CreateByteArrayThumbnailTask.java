/*
 * Creates a compressed byte-array thumbnail for the attachment, stores it as the thumbnail
 * storable's data, and reports success. Failure, including when no creator fits, is reported by
 * the base execute, after which this subclass simply returns.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator;

import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorableCallback;

import java.util.concurrent.Executor;

public class CreateByteArrayThumbnailTask extends CreateThumbnailTask {

    private byte[] mThumbnail;

    @Override
    public void execute(Executor executor) {
        super.execute(executor);
        // failure was already reported by the base task
        if (mThumbnailCreator == null)
            return;

        // Held so getThumbnail can return the bytes after execute; it is null before then or after
        // a failure.
        mThumbnail = mThumbnailCreator.createByteArrayThumbnail();
        mAttachmentStorable.getThumbnailStorable().setData(mThumbnail);

        mCallback.taskExecuted();
        if (mAttachmentsStorableCallback != null)
            mAttachmentsStorableCallback.success(
                    AttachmentsStorableCallback.CallbackCode.BYTE_ARRAY_THUMBNAIL_CREATED, mThumbnail);
    }

    public byte[] getThumbnail(){
        return mThumbnail;
    }
}
