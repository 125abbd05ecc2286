/*
 * Decodes images into RGB_565 bitmaps, resizes them so both edges fall in the 550 to 1000 pixel
 * range, and compresses them to JPEG bytes. For files the chain runs from encodeThumbnailFromFile
 * to encodeThumbnailBitmapFromFile. That method decodes the file, scales it with
 * getScaledThumbnailBitmap and getScaledSize, and applies the EXIF rotation from
 * getImageOrientation; compressBitmapToByteArray then produces the bytes. Intermediate bitmaps are
 * recycled along the way, so a bitmap handed to the scaling helpers may be unusable afterwards.
 * The remaining helpers draw centred overlays, crop square thumbnails, write EXIF orientation and
 * look up a media file path.
 */
package com.zalvidor.messaging.msgcommon;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Helper class for manipulating pictures
 */
public class BitmapHelper {

    private static final String TAG = BitmapHelper.class.getSimpleName();

    /**
     * Shared by the compress helpers and getResultMimeType, so changing it changes both the bytes
     * produced and the MIME type reported.
     */
    private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    /**
     * JPEG quality on the 0 to 100 scale taken by Bitmap.compress; thumbnails use 50 and the
     * best-quality helper 100.
     */
    public static final int COMPRESS_QUALITY_BEST = 100;
    public static final int COMPRESS_QUALITY_ATTACHMENT = 80;
    public static final int COMPRESS_QUALITY_THUMBNAIL = 50;
    
    /**
     * Target range for both thumbnail edges: bitmaps already inside it are kept as they are,
     * others are resized by getScaledSize.
     */
    public static final int THUMBNAIL_MIN_EDGE_SIZE = 550;
    public static final int THUMBNAIL_MAX_EDGE_SIZE = 1000;

    //all static bitmaps are created with RGB_565 (no alpha)
    public static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.RGB_565;
    /**
     * Every getEmptyBitmap call returns this one shared 1x1 instance, so recycling it would break
     * all other users.
     */
    public static final Bitmap EMPTY_BITMAP = Bitmap.createBitmap(1, 1, BitmapHelper.DEFAULT_BITMAP_CONFIG);

    private BitmapHelper() {
    }

    public static Bitmap getEmptyBitmap() {
        return EMPTY_BITMAP;
    }

    /**
     * Encode a compressed thumbnail
     * @param fullPathName - full path name of file which thumbnail should be created
     * @return byte[]
     */
    public static final byte[] encodeThumbnailFromFile(String fullPathName) {
        // Stays null when decoding yields no bitmap, so callers must handle a null array.
        byte[] encodedResult = null;
        // Prepare the thumbnail bitmap
        Bitmap bitmapResult = encodeThumbnailBitmapFromFile(fullPathName);
        if (bitmapResult != null) {
            // Compress the created bitmap thumbnail
            encodedResult = compressBitmapToByteArray(bitmapResult, COMPRESS_QUALITY_THUMBNAIL);
            // Release the memory
            bitmapResult.recycle();
        }
        return encodedResult;
    }

    public static final Bitmap encodeThumbnailBitmapFromFile(String fullPathName) {
        // decodeFile returns null for an unreadable or non-image file, and that null passes
        // through getScaledThumbnailBitmap to the caller.
        Bitmap origBitmap  = BitmapFactory.decodeFile(fullPathName,
                BitmapHelper.getBitmapOptionsForDefaultConfig());
        Bitmap bitmapResult = getScaledThumbnailBitmap(origBitmap);
        if (bitmapResult != null) {
            // get the rotation from the file's EXIF data
            int orientation = getImageOrientation(fullPathName);
            // Rotation runs after scaling, so it works on the smaller bitmap; the rotated copy
            // replaces the scaled one, whose memory is then freed.
            if (orientation != 0) {
                Bitmap rotated = rotateBitmap(bitmapResult, orientation);
                bitmapResult.recycle();
                bitmapResult = rotated;
            }
        }
        return bitmapResult;
    }

    /**
     * Unlike the file variant, no EXIF rotation is applied, because orientation is only read from
     * a file path.
     */
    public static final Bitmap encodeThumbnailBitmapFromData(byte[] imageData) {
        Bitmap origBitmap  = BitmapFactory.decodeByteArray(
                                imageData,
                                0,
                                imageData.length,
                                BitmapHelper.getBitmapOptionsForDefaultConfig());
        return getScaledThumbnailBitmap(origBitmap);
    }

    private static BitmapFactory.Options getBitmapOptionsForDefaultConfig() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = BitmapHelper.DEFAULT_BITMAP_CONFIG;
        return options;
    }

    /**
     * Returns the same object when both edges are already in range, e.g. 800x600. Otherwise, e.g.
     * for 400x300, it returns a new cropped and scaled bitmap and recycles the argument, so
     * callers must use only the returned one. Null passes through as null.
     */
    public static Bitmap getScaledThumbnailBitmap(Bitmap bitmap) {
        Bitmap bitmapResult = bitmap;
        if (bitmap != null) {
            int minEdge = Math.min(bitmap.getWidth(), bitmap.getHeight());
            int maxEdge = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (minEdge < THUMBNAIL_MIN_EDGE_SIZE
            || maxEdge > THUMBNAIL_MAX_EDGE_SIZE) {
                // Scale original bitmap to achieve min/max thumbnail size
                Size thumbnailSize = getScaledSize(bitmap.getWidth(), bitmap.getHeight());
                // Create a thumbnail
                bitmapResult = ThumbnailUtils.extractThumbnail(bitmap, thumbnailSize.width,
                        thumbnailSize.height);
                // Release bitmap memory
                bitmap.recycle();
            }
        }
        return bitmapResult;
    }

    /**
     * Gets size of newly created bitmap
     *
     * @param width - original width
     * @param height - original height
     * @return Size
     */
    private static Size getScaledSize(int width, int height) {
        // Divides both edges by a whole number taken from the shorter edge, then caps the longer
        // edge. Example 4000x3000: scale 3000/550 = 5 gives 800x600. Example 2200x1100: scale 2
        // gives 1100x550, still wider than 1000, so the cap yields 1000x550. Example 1500x1000:
        // scale 1 leaves it unchanged, and the cap gives 1000x666.
        int minEdge = Math.min(width, height);
        Size size = new Size();
        if (minEdge < THUMBNAIL_MIN_EDGE_SIZE) {
            setSizeIfThumbnailIsTooSmall(width, height, size);
        } else {
            int scale = minEdge / THUMBNAIL_MIN_EDGE_SIZE;
            size.width = width;
            size.height = height;
            if (scale > 1) {
                size.width = width / scale;
                size.height = height / scale;
            }
            if (size.width > THUMBNAIL_MAX_EDGE_SIZE || size.height > THUMBNAIL_MAX_EDGE_SIZE) {
                setSizeIfScaledThumbnailIsStillToBig(size);
            }
        }
        return size;
    }

    /**
     * Fixes the shorter edge at 550 and grows the other in proportion, up to 1000. Example
     * 400x300: height 550, width 400*550/300 = 733. Square input takes the vertical branch and
     * becomes 550x550.
     */
    private static void setSizeIfThumbnailIsTooSmall(int width, int height, Size size) {
        if (height < width) { // horizontal
            size.height = THUMBNAIL_MIN_EDGE_SIZE;
            size.width = Math.min(width * THUMBNAIL_MIN_EDGE_SIZE / height,
                    THUMBNAIL_MAX_EDGE_SIZE);
        } else { // vertical
            size.height = Math.min(height * THUMBNAIL_MIN_EDGE_SIZE / width,
                    THUMBNAIL_MAX_EDGE_SIZE);
            size.width = THUMBNAIL_MIN_EDGE_SIZE;
        }
    }

    /**
     * The longer edge becomes 1000 and the shorter shrinks by the same ratio but never below 550,
     * so the aspect ratio can change; e.g. 550x5000 becomes 550x1000.
     */
    private static void setSizeIfScaledThumbnailIsStillToBig(Size size) {
        if (size.height > size.width) { // vertical
            float scaledDifference = (float)THUMBNAIL_MAX_EDGE_SIZE / (float)size.height;
            size.height = THUMBNAIL_MAX_EDGE_SIZE;
            size.width = Math.max(THUMBNAIL_MIN_EDGE_SIZE, (int)(size.width * scaledDifference));
        } else { // horizontal
            float scaledDifference = (float)THUMBNAIL_MAX_EDGE_SIZE / (float)size.width;
            size.width = THUMBNAIL_MAX_EDGE_SIZE;
            size.height = Math.max(THUMBNAIL_MIN_EDGE_SIZE, (int)(size.height * scaledDifference));
        }
    }

    public static byte[] compressBitmapToByteArrayBestQuality(Bitmap bmpAtt) {
        return compressBitmapToByteArray(bmpAtt, COMPRESS_QUALITY_BEST);
    }

    /**
     * The whole encoded image is held in memory as one byte array; the bitmap itself is left
     * intact.
     */
    public static byte[] compressBitmapToByteArray(Bitmap bmpAtt, int compressQuality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmpAtt.compress(COMPRESS_FORMAT, compressQuality, baos);
        return baos.toByteArray();
    }

    /**
     * Puts an overlay in the center of the bitmap image
     *
     * @param bmp The original image
     * @param watermark The overlay image
     * @return The new image with overlay
     */
    public static Bitmap putOverlay(Bitmap bmp, Bitmap watermark) {
        // Allocates a new bitmap with bmp's size and config, copies bmp into it and draws the
        // watermark centred. A watermark larger than bmp gets negative offsets and is clipped.
        // Neither input is recycled.
        Bitmap bmBackground = Bitmap.createBitmap(bmp.getWidth(),
                bmp.getHeight(), bmp.getConfig());
        Canvas canvas = new Canvas(bmBackground);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bmp, 0, 0, paint);

        int centerW = (bmp.getWidth() - watermark.getWidth()) / 2;
        int centerH = (bmp.getHeight() - watermark.getHeight()) / 2;
        canvas.drawBitmap(watermark, centerW, centerH, paint);

        return bmBackground;
    }
    
    /**
     * Loads the bitmap and resize it regarding the size of an image
     * The overlay image is half of the smallest edge of the image
     */
    public static Bitmap getScaledOverlay(Resources resources,
            int drawableId, int imageW, int imageH) {
        // The result is square: an 800x600 image gives a 300x300 overlay whatever the drawable's
        // own proportions. An edge below 2 gives size 0, which createScaledBitmap rejects.
        int desiredSize = Math.min(imageW, imageH) / 2;
        Bitmap src = BitmapFactory.decodeResource(resources, drawableId);
        return Bitmap.createScaledBitmap(src, desiredSize, desiredSize, false);
    }

    /**
     * Puts an overlay in the center of the image (canvas)
     *
     * @param canvas The original image
     * @param watermark The overlay image
     */
    public static void putOverlay(Canvas canvas, Bitmap watermark) {
        // Draws onto the caller's canvas in place, so nothing is allocated besides the Paint.
        int centerW = (canvas.getWidth() - watermark.getWidth()) / 2;
        int centerH = (canvas.getHeight() - watermark.getHeight()) / 2;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(watermark, centerW, centerH, paint);
    }

    /**
     * Passes the format constant's name, JPEG for the current format, to MimeUtils as if it were a
     * file extension.
     */
    public static final String getResultMimeType() {
        return MimeUtils.getMimeTypeFromExtension(COMPRESS_FORMAT.name());
    }

    public static final Bitmap.CompressFormat getCompressFormat() {
        return COMPRESS_FORMAT;
    }

    /**
     * Returns null for a null or zero-sized bitmap. The input is not recycled; callers such as
     * encodeThumbnailBitmapFromFile free it themselves. A 90 or 270 degree angle swaps the edges,
     * e.g. 800x600 becomes 600x800.
     */
    public static final Bitmap rotateBitmap(Bitmap bitmapOrigin, int angle) {
        Bitmap resizedBitmap = null;
        if (bitmapOrigin != null && bitmapOrigin.getWidth() > 0 && bitmapOrigin.getHeight() > 0) {
            int width = bitmapOrigin.getWidth();
            int height = bitmapOrigin.getHeight();

            Matrix matrix = new Matrix();
            matrix.postRotate(angle);

            resizedBitmap = Bitmap.createBitmap(bitmapOrigin, 0, 0, width, height, matrix, true);
        }
        return resizedBitmap;
    }

    /**
     * Creates the new bitmap with size like old one, then draws the background, and in the centre
     * draws the resized bitmap.
     * A new bitmap is allocated on each call.
     * 
     * @param defaultBackground - background color drawn on resized bitmap
     * @param bitmap - part of new bitmap
     * @param scaleFactor - how much part of new bitmap should be occupied by old bitmap
     * 
     * @return the newly created bitmap
     */
    public static Bitmap getBitmapFromDrawableAndSetBackground(int defaultBackground,
            Bitmap bitmap, int scaleFactor) {
        // The output has the input's size and is RGB_565, so transparent parts of the input show
        // the background colour. A scaleFactor of 0 makes the divisions below throw
        // ArithmeticException.
        Bitmap canvasBitmap = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                BitmapHelper.DEFAULT_BITMAP_CONFIG);
        Canvas canvas = new Canvas(canvasBitmap);
        canvas.drawColor(defaultBackground);

        // Example: 100x100 with scaleFactor 2 gives the rect (25,25,75,75), drawn around the
        // centre over the background.
        int drawableWidth = bitmap.getWidth() / scaleFactor;
        int drawableHeight = bitmap.getHeight() / scaleFactor;

        int left = (canvasBitmap.getWidth() - drawableWidth) / 2;
        int top = (canvasBitmap.getHeight() - drawableHeight) / 2;
        int right = left + drawableWidth;
        int bottom = top + drawableHeight;

        Rect destinationRect = new Rect(left, top, right, bottom);
        canvas.drawBitmap(bitmap, null, destinationRect, null);
        return canvasBitmap;
    }

    /**
     * Crops the centred square with the shorter edge's length and scales it to thumbnail_size.
     * Example 800x600 with size 300: side 600, x0 = 400 - 300 = 100, scale 0.5, result 300x300.
     */
    public static Bitmap getBitmapSquareThumbnail(float thumbnail_size, Bitmap bmp) {
        Integer inWidth = bmp.getWidth();
        Integer inHeight = bmp.getHeight();
        Integer x0 = 0;
        Integer y0 = 0;
        Integer xCenter = inWidth / 2;
        Integer yCenter = inHeight / 2;
        Integer outWidthAndHeight;
        if (inWidth > inHeight) {
            outWidthAndHeight = inHeight;
            x0 = xCenter - yCenter;
        } else {
            outWidthAndHeight = inWidth;
            y0 = yCenter - xCenter;
        }
        float scaleToScreenDensity = thumbnail_size / outWidthAndHeight;
        Matrix scaleBitmapOperation = new Matrix();
        scaleBitmapOperation.postScale(scaleToScreenDensity, scaleToScreenDensity);
        return Bitmap.createBitmap(bmp, x0, y0, outWidthAndHeight, outWidthAndHeight, scaleBitmapOperation, false);
    }

    public static String getRealPathFromURI(ContentResolver contentResolver, Uri contentUri) {
        String ret = null;
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = contentResolver.query(contentUri, proj, null, null, null);
            // No cursor or no rows yields null, and the finally block still closes any cursor on
            // that early return.
            if(cursor == null || !cursor.moveToFirst()){
                return null;
            }
            // Throws IllegalArgumentException when the provider's result has no DATA column.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            ret = cursor.getString(column_index);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }


    /**
    * Save EXIF rotation
    *
    * @param path Full path to image to save
    */
    public static void setImageExifRotation(String path, int rotation) {
        // A missing or unwritable file surfaces as IOException and is only logged, so callers get
        // no sign of failure.
        try {
            ExifInterface exif = new ExifInterface(path);
            // Setting this value directly overwrites the previous rotation.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, getExifRotationValueFromDegrees(rotation));
            exif.saveAttributes();
            Log.d(TAG, "saved image orientation " + rotation);
        } catch (IOException e) {
            Log.d(TAG, "trying to set exif rotation of non-existing file");
        }
    }

    /**
     * Maps 0, 90, 180 and 270 to the matching EXIF constant, and any other value, such as -90 or
     * 360, to normal. The constant is returned as a decimal string because setAttribute stores
     * text.
     */
    private static String getExifRotationValueFromDegrees(int degrees) {
        int rotation = ExifInterface.ORIENTATION_NORMAL;
        switch(degrees) {
            case 0: {
                rotation = ExifInterface.ORIENTATION_NORMAL;
                break;
            }
            case 90: {
                rotation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            }
            case 180: {
                rotation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            }
            case 270: {
                rotation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            }
        }

        return Integer.toString(rotation);
    }

    /**
     * Reverses getExifRotationValueFromDegrees for the three rotations. Mirrored or unset
     * orientations, an empty path and unreadable files all give 0, which
     * encodeThumbnailBitmapFromFile treats as no rotation.
     */
    public static int getImageOrientation(String fullPathName) {
        int rotate = 0;
        if (!TextUtils.isEmpty(fullPathName)) {
            try {
                File imageFile = new File(fullPathName);
                ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    default:
                        rotate = 0;
                        break;
                }

            } catch (IOException e) {
                Log.e(TAG, "Couldn't get photo orientation:" + e);
            }
        }
        return rotate;
    }

    // used only internally for methods
    private static class Size{

        /**
         * Width and height are filled in place by getScaledSize and its two helpers.
         */
        public int width;

        public int height;

    }

}
