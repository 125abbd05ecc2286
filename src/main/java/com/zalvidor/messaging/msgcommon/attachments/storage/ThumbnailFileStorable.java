/*
 * Builds its bytes lazily: the first getData with no data compresses the bitmap at thumbnail
 * quality and caches the result in mData.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage;

import com.zalvidor.messaging.msgcommon.BitmapHelper;

public class ThumbnailFileStorable extends FileStorable {

    @Override
    public byte[] getData() {
        if (mData == null && mBitmap != null) {
            mData = BitmapHelper.compressBitmapToByteArray(mBitmap, BitmapHelper.COMPRESS_QUALITY_THUMBNAIL);
        }

        return mData;
    }
}
