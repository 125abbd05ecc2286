/*
 * Produces image thumbnails from encoded image bytes held in memory, handing decoding and scaling
 * to BitmapHelper.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator;

import android.graphics.Bitmap;

import com.zalvidor.messaging.msgcommon.BitmapHelper;

public class ImageThumbnailFromBytesArray extends ThumbnailCreator<byte[]> {

    public ImageThumbnailFromBytesArray(byte[] data) {
        super(data);
    }

    @Override
    public Bitmap createBitmapThumbnail() {
        return BitmapHelper.encodeThumbnailBitmapFromData(mData);
    }

    @Override
    public byte[] createByteArrayThumbnail() {
        // Decodes the bytes again on every call, then compresses the result at the thumbnail
        // quality setting.
        return BitmapHelper.compressBitmapToByteArray(BitmapHelper
                .encodeThumbnailBitmapFromData(mData), BitmapHelper.COMPRESS_QUALITY_THUMBNAIL);
    }

}
