/*
 * Base for thumbnail sources: holds one input of type I, set at construction, from which
 * subclasses build a Bitmap or compressed bytes.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator;

import android.graphics.Bitmap;

public abstract class ThumbnailCreator<I> {

    protected I mData;

    public ThumbnailCreator(I data) {
        mData = data;
    }

    public abstract Bitmap createBitmapThumbnail();

    public abstract byte[] createByteArrayThumbnail();

}
