/*
 * Produces video thumbnails for a media store video id, fetching the store's mini-size thumbnail
 * and scaling it with BitmapHelper.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.zalvidor.messaging.msgcommon.BitmapHelper;

public class VideoThumbnailFromMediaStore extends ThumbnailCreator<Long> {

    private ContentResolver mContentResolver;

    public VideoThumbnailFromMediaStore(long data, ContentResolver contentResolver) {
        super(data);
        mContentResolver = contentResolver;
    }

    @Override
    public Bitmap createBitmapThumbnail() {
        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(mContentResolver, mData.longValue(),
                MediaStore.Images.Thumbnails.MINI_KIND, null);
        return BitmapHelper.getScaledThumbnailBitmap(bitmap);
    }

    @Override
    public byte[] createByteArrayThumbnail() {
        // createBitmapThumbnail has already scaled this bitmap, so it is scaled a second time
        // before being compressed at best quality.
        Bitmap bmp = createBitmapThumbnail();
        return BitmapHelper
                .compressBitmapToByteArrayBestQuality(BitmapHelper.getScaledThumbnailBitmap(bmp));
    }
}
