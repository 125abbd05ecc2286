/*
 * Base task for thumbnail creation: execute picks a ThumbnailCreator from the attachment
 * storable's type and source, and reports failure to both callbacks when none fits. Subclasses
 * call super.execute first, then check mThumbnailCreator and run the creation themselves.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator;

import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorableCallback;
import com.zalvidor.messaging.msgcommon.attachments.storage.StoreTask;

import java.util.concurrent.Executor;

abstract class CreateThumbnailTask extends StoreTask {

    /**
     * Set only by initThumbnailCreator; subclasses read it after super.execute, and null there
     * means failure was already reported.
     */
    protected ThumbnailCreator mThumbnailCreator;

    private void initThumbnailCreator() {
        switch (mAttachmentStorable.getAttachmentStorable().getStorableType()) {
            case IMAGE:
                // In-memory image data takes precedence over a file path; with neither, the
                // creator stays unset.
                if (mAttachmentStorable.getAttachmentStorable().getData() != null)
                    mThumbnailCreator = new ImageThumbnailFromBytesArray(
                            mAttachmentStorable.getAttachmentStorable().getData());
                else if (mAttachmentStorable.getAttachmentStorable().getPath() != null)
                    mThumbnailCreator = new ImageThumbnailFromFile(
                            mAttachmentStorable.getAttachmentStorable().getPath());
                break;
            case VIDEO:
                // Video thumbnails come only from a file path, so a video held only in memory
                // leaves the creator unset.
                if (mAttachmentStorable.getAttachmentStorable().getPath() != null)
                    mThumbnailCreator = new VideoThumbnailFromFile(
                            mAttachmentStorable.getAttachmentStorable().getPath(),
                            mAttachmentStorable.getContext());
                break;
            // This exception leaves execute without calling either failure callback.
            case LOCATION:
                throw new UnsupportedOperationException(
                        "Location thumbnail is created in WebMapFragment.");
        }
    }

    @Override
    public void execute(Executor executor) {
        initThumbnailCreator();

        if (mThumbnailCreator == null) {
            mCallback.executionFailed();
            if (mAttachmentsStorableCallback != null)
                mAttachmentsStorableCallback.error(
                        AttachmentsStorableCallback.CallbackCode.THUMBNAIL_CREATION_FAILED);
        }
    }
}
