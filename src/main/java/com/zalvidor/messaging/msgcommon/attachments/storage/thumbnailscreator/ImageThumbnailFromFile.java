/*
 * Produces image thumbnails from an image file path, passing the path straight to BitmapHelper for
 * both the Bitmap and the byte-array form.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator;

import android.graphics.Bitmap;

import com.zalvidor.messaging.msgcommon.BitmapHelper;

public class ImageThumbnailFromFile extends ThumbnailCreator<String> {

    public ImageThumbnailFromFile(String data) {
        super(data);
    }

    @Override
    public Bitmap createBitmapThumbnail() {
        return BitmapHelper.encodeThumbnailBitmapFromFile(mData);
    }

    @Override
    public byte[] createByteArrayThumbnail() {
        return BitmapHelper.encodeThumbnailFromFile(mData);
    }

}
