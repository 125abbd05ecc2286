/*
 * Produces video thumbnails from a video file path using the platform's frame extraction, scaled
 * by BitmapHelper, with a broken-file image when no frame can be taken.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.zalvidor.messaging.msgcommon.BitmapHelper;
import com.zalvidor.messaging.msgcommon.R;

import java.lang.ref.WeakReference;

public class VideoThumbnailFromFile extends ThumbnailCreator<String> {

    /**
     * Held weakly so the creator does not keep the Context alive; it is read only for the fallback
     * image.
     */
    private WeakReference<Context> mContext;

    public VideoThumbnailFromFile(String data, Context context) {
        super(data);
        mContext = new WeakReference<>(context);
    }

    @Override
    public Bitmap createBitmapThumbnail() {
        return BitmapHelper.getScaledThumbnailBitmap(getVideoThumbnail());
    }

    @Override
    public byte[] createByteArrayThumbnail() {
        Bitmap thumb = getVideoThumbnail();

        // The byte-array form compresses the scaled frame at best quality rather than at the
        // thumbnail quality setting.
        return BitmapHelper.compressBitmapToByteArrayBestQuality(BitmapHelper
                .getScaledThumbnailBitmap(thumb));
    }

    private Bitmap getVideoThumbnail() {
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(mData,
                MediaStore.Images.Thumbnails.MINI_KIND);

        // A null frame, for example from an unreadable file, is replaced by the broken_file
        // drawable so callers still receive a bitmap.
        if (thumb == null) {
            thumb = BitmapFactory
                    .decodeResource(mContext.get().getResources(), R.drawable.broken_file);
        }

        return thumb;
    }

}
