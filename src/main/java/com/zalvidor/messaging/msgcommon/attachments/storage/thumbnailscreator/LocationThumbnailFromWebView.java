/*
 * Captures a WebView's current drawing into a Bitmap and scales it to thumbnail size; only the
 * Bitmap form is supported.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;

import com.zalvidor.messaging.msgcommon.BitmapHelper;

import org.apache.commons.lang.NotImplementedException;

public class LocationThumbnailFromWebView extends ThumbnailCreator<WebView> {

    public LocationThumbnailFromWebView(WebView data) {
        super(data);
    }

    @Override
    public Bitmap createBitmapThumbnail() {
        Bitmap bitmap = null;
        // A null view, or one with zero width or height such as a view not yet laid out, returns
        // null.
        if (mData != null && mData.getWidth() > 0 && mData.getHeight() > 0){

            // Renders at the view's full size first; the scaled copy is what gets returned.
            bitmap = Bitmap.createBitmap(mData.getWidth(), mData.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            mData.draw(c);

            bitmap = BitmapHelper.getScaledThumbnailBitmap(bitmap);
        }
        return bitmap;
    }

    @Override
    public byte[] createByteArrayThumbnail() {
        // Always throws, so callers must use createBitmapThumbnail.
        throw new NotImplementedException("Cannot create byte array thumbnail. Use createBitmapThumbnail method instead.");
    }

}
