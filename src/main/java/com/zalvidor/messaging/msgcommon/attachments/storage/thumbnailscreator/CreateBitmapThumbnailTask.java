/*
 * Creates a Bitmap thumbnail for the attachment, stores it on the thumbnail storable, and reports
 * success to both callbacks. The base execute chooses the creator and reports failure itself, so
 * this subclass stops when none was chosen.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator;

import android.graphics.Bitmap;

import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorableCallback;

import java.util.concurrent.Executor;

public class CreateBitmapThumbnailTask extends CreateThumbnailTask {

    private Bitmap mThumbnail;

    @Override
    public void execute(Executor executor) {
        super.execute(executor);
        // failure was already reported by the base task
        if (mThumbnailCreator == null)
            return;

        // Kept so getThumbnail can return it after execute; it is null before then or after a
        // failure.
        mThumbnail = mThumbnailCreator.createBitmapThumbnail();
        mAttachmentStorable.getThumbnailStorable().setBitmap(mThumbnail);

        mCallback.taskExecuted();
        if (mAttachmentsStorableCallback != null)
            mAttachmentsStorableCallback.success(
                    AttachmentsStorableCallback.CallbackCode.BITMAP_THUMBNAIL_CREATED, mThumbnail);
    }

    public Bitmap getThumbnail(){
        return mThumbnail;
    }

}
