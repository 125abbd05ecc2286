/*
 * Produces image thumbnails for a media store image identified by its id: the id is appended to
 * the external images URI, resolved to a file path, and ImageThumbnailFromFile does the decoding.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalvidor.messaging.msgcommon.BitmapHelper;

import java.lang.ref.WeakReference;

public class ImageThumbnailFromMediaStore extends ThumbnailCreator<Long> {

    private ContentResolver mContentResolver;

    /**
     * Caches the last Bitmap without keeping it alive; it starts empty, so the first call always
     * decodes.
     */
    private WeakReference<Bitmap> bitmapWeakReference = new WeakReference<>(null);

    public ImageThumbnailFromMediaStore(long data, ContentResolver contentResolver) {
        super(data);
        mContentResolver = contentResolver;
    }

    @Override
    public Bitmap createBitmapThumbnail() {
        String path = BitmapHelper.getRealPathFromURI(mContentResolver,
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        mData.toString()));
        Bitmap thumb = null;

        // An id that resolves to no path makes this method return null.
        if (path != null) {
            // reuse the cached thumbnail while it is still alive
            thumb = bitmapWeakReference.get();
            // A recycled bitmap can no longer be drawn, so it is replaced just like one that was
            // collected.
            if(thumb == null || thumb.isRecycled()){
                thumb = new ImageThumbnailFromFile(path).createBitmapThumbnail();
                bitmapWeakReference = new WeakReference<>(thumb);
            }
        }

        return thumb;
    }

    @Override
    public byte[] createByteArrayThumbnail() {
        return BitmapHelper.compressBitmapToByteArray(createBitmapThumbnail(), BitmapHelper.COMPRESS_QUALITY_THUMBNAIL);
    }

}
