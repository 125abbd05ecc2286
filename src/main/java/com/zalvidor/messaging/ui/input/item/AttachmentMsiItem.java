/*
 * Wraps an attachment that already exists in the model so it can sit beside file-based items. The
 * path, MIME type and thumbnail are all read from the MsiAttachment, and store() simply hands that
 * attachment back. Thumbnails are decoded from the stored thumbnail file, with a play overlay for
 * video. Equality and hashing use the attachment's local path, so it matches an AttachmentFileItem
 * with the same path.
 */
package com.zalvidor.messaging.ui.input.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.BitmapHelper;

public class AttachmentMsiItem implements AttachmentItem {

    private MsiAttachment attachment;
    private Resources mResources;

    public AttachmentMsiItem(MsiAttachment attach, Resources res) {
        attachment = attach;
        mResources = res;
    }

    @Override
    public Bitmap getThumbnail() {
        Bitmap bitmap = null;
        // Returns null when there is no thumbnail part or the file fails to decode.
        if (attachment.getThumbnail() == null) {
            bitmap = null;
        } else {
            bitmap = BitmapFactory.decodeFile(attachment.getThumbnail().getLocalPath());
            // The overlay is drawn only over a successfully decoded video thumbnail.
            if (bitmap != null && isVideo()) {
                bitmap = BitmapHelper.putOverlay(bitmap,
                        BitmapFactory.decodeResource(mResources, R.drawable.ic_videoplay));
            }
        }
        return bitmap;
    }

    public boolean isVideo() {
        // A MIME type such as "video/mp4" counts as video.
        return getMimeType().startsWith("video");
    }

    @Override
    public String getMimeType() {
        return attachment.getAttachment().getMimeType();
    }

    @Override
    public void store(final Context context, StoreCallback callback) {
        // Nothing needs storing; the callback is called without a null check, so callers must pass
        // one.
        callback.onStoreAttachmentSuccess(attachment);
    }

    @Override
    public boolean equals(Object thatObject) {
        String localPathFromOtherObj = null;
        if (thatObject instanceof AttachmentFileItem) {
            localPathFromOtherObj =  ((AttachmentFileItem) thatObject).getFilePath();
        } else if (thatObject instanceof AttachmentMsiItem) {
            localPathFromOtherObj =  ((AttachmentMsiItem) thatObject).getFilePath();
        } 
        // Any other type leaves the other path null, so it can only be equal to itself.
        return FileAttachmentItemEqualUtils.areEqual(this, thatObject, getFilePath(), localPathFromOtherObj);
    }

    @Override
    public int hashCode() {
        String path = getLocalPath(this);
        // Gives the same result as FileAttachmentItemEqualUtils.getPathHashCode, keeping hashes
        // consistent with AttachmentFileItem.
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public String getFilePath() {
        return getLocalPath(this);
    }

    @Override
    public String getThumbnailFilePath() {
        return getLocalThumbnailPath(this);
    }

    private static String getLocalPath(AttachmentMsiItem at) {
        // Returns null at the first missing link in the item, attachment and attachment-part
        // chain.
        return at == null || at.getMsiAttachment() == null || at.getMsiAttachment().getAttachment() == null ? null : at
                .getMsiAttachment().getAttachment().getLocalPath();
    }
    
    private static String getLocalThumbnailPath(AttachmentMsiItem at) {
        // Goes through getThumbnail(), which decodes the thumbnail file, so a path is returned
        // only when that file decodes to a bitmap.
        return at == null || at.getThumbnail() == null ? null : at.getMsiAttachment().getThumbnail().getLocalPath();
    }

    @Override
    public MsiAttachment getMsiAttachment() {
       return attachment;
    }
}
