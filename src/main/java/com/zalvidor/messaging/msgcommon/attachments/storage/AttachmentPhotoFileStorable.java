/*
 * Lazily compresses the inherited bitmap into the inherited data bytes on first read, then returns
 * those cached bytes on later reads.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage;

import com.zalvidor.messaging.msgcommon.BitmapHelper;

public class AttachmentPhotoFileStorable extends FileStorable {

    @Override
    public byte[] getData() {
        if (mData == null && mBitmap != null) {
            mData = BitmapHelper.compressBitmapToByteArray(mBitmap, BitmapHelper.COMPRESS_QUALITY_ATTACHMENT);
        }
        return mData;
    }
}
