package com.zalvidor.messaging.msgcommon;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to help with File manipulation
 */
public class FileUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileUtils.class);

    public static final int BUFFER_SIZE = 2048;

    private static final long ONE_KILOBYTE = 1024;
    private static final long ONE_MEGABYTE = 1024 * 1024;
    /**
     * The authority to attach to the document uri to indicate this is a media content provider
     */
    public static final String MEDIA_DOCUMENT_PROVIDER_AUTHORITY = "com.android.providers.media.documents";

    private FileUtils(){
        // Do nothing, cannot be instantiated.
    }

    /**
     * @param bytes which should be the size in bytes of the file
     * @return the size converted to a megabyte equivalent
     */
    public static float bytesToMeg(float bytes) {
        // Divides by 1024 * 1024, so 3145728 bytes gives 3.0; float input keeps fractions, e.g.
        // 524288 bytes gives 0.5.
        return bytes / ONE_MEGABYTE;
    }

    /**
     *
     * @param alternateCroppedImageFileName The location of the file to be checked
     * @return boolean of whether or not the file exists
     */
    public static boolean doesFileExist(String alternateCroppedImageFileName) {
        boolean returnValue;
        // A null or empty name returns false without touching the file system.
        if (TextUtils.isEmpty(alternateCroppedImageFileName)) {
            returnValue = false;
        } else {
            File file = new File(alternateCroppedImageFileName);
            returnValue = file.exists();
        }
        return returnValue;
    }

    /**
     * Determine if the External Storage Device is accessible for write.
     *
     * @return boolean True if accessible false otherwise
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     *
     * @param folderPath  pathname string
     * @return boolean true if folder exists or true if folder was created. False otherwise
     */
    public static boolean createDirIfNotExists(String folderPath) {
        boolean result;
        File dir = new File(folderPath);
        // exists() is also true for a regular file at this path, and that case returns true as
        // well.
        if (dir.exists()) {
            result = true;
        } else {
            // mkdirs() also creates any missing parent folders; false means creation failed.
            result = dir.mkdirs();
        }
        return result;
    }

    /**
     *
     * @param absoluteFileLocation location of the file on disk
     * @return byte array of data which could be empty case you had an error.
     */
    public static byte[] convertFromFileToByteArray(String absoluteFileLocation) {
        byte[] result;

        // Both streams close automatically, including when reading throws.
        try (FileInputStream inputStream = new FileInputStream(absoluteFileLocation)) {
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                byte[] b = new byte[BUFFER_SIZE];
                int bytesRead;
                while ((bytesRead = inputStream.read(b)) > 0) {
                    bos.write(b, 0, bytesRead);
                }
                bos.flush();
                result = bos.toByteArray();
            }
        } catch (IOException e) {
            // Never returns null: a missing or unreadable file gives an empty array, so callers
            // check the length.
            result = new byte[0];
            // getMessage() can be null, so an empty string is logged with the exception instead.
            String errorMessage = e.getMessage() == null ? "" : e.getMessage();
            LOGGER.error(errorMessage, e);
        }
        return result;
    }


    /**
     *
     * @param is the input stream we wish to convert to bytes
     * @return byte array representation of input stream
     * @throws IOException which is a failure converting the stream
     */
    public static byte[] getBytesFromStream(InputStream is) throws IOException {
        // A null stream gives null rather than an empty array.
        if (is == null) {
            return null;
        } else {
            byte[] streamBytes;
            // Only the buffer is closed here; the caller still owns the input stream and must
            // close it.
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                byte[] b = new byte[BUFFER_SIZE];
                int bytesRead;
                // read() returns -1 at end of stream, which ends the loop. An IOException
                // propagates and any bytes read so far are dropped.
                while ((bytesRead = is.read(b)) > 0) {
                    bos.write(b, 0, bytesRead);
                }
                streamBytes = bos.toByteArray();
            }
            return streamBytes;
        }
    }
    /**
     *
     * @param file input file
     * @return byte array representation of input file
     */
    public static byte[] getBytesFromFile(File file) {
        // Stays null when reading fails, so a missing file gives null, unlike
        // convertFromFileToByteArray, which gives an empty array.
        byte[] fileBytes = null;
        if (file == null) {
            return null;
        }

        try (InputStream fis = new FileInputStream(file)) {
            fileBytes = FileUtils.getBytesFromStream(fis);

        } catch (Exception e) {
            LOGGER.error("problem getting bytes from file.", e);
        }
        return fileBytes;
    }

    /**
     * Returns the id part of a media document URI, e.g. "image:42" gives "42". Returns null for a
     * non-document URI (logged as a warning), for a document from another provider (not logged),
     * or for an id with no colon.
     */
    public static String getDocumentId(Context ctx, Uri documentUri){
        String documentId = null;
        if(DocumentsContract.isDocumentUri(ctx, documentUri)) {
            // Handle document providers; only media documents are supported here

            if(isMediaDocument(documentUri)){
                // Media document ids have the form "<type>:<id>"
                String[] split = DocumentsContract.getDocumentId(documentUri).split(":");
                if (split.length > 1) {
                    documentId = split[1];
                } else {
                    documentId = null;
                }
            }
        } else {
            LOGGER.warn("selected media file from outside of local media storage:"+documentUri.getAuthority());
        }
        return documentId;
    }

    /**
     * Determine if document uri has a content authority for media
     * @param documentUri the document uri to check
     * @return  true if you have a content uri to media
     */
    public static boolean isMediaDocument(Uri documentUri){
        return MEDIA_DOCUMENT_PROVIDER_AUTHORITY.equals(documentUri.getAuthority());
    }

    /**
     *
     * @param ctx the applicationContext this is running from
     * @param documentId unique number that identifies a version of a file
     * @return file name including directories of where there is an image file
     */
    public static String getImageFileNameForDocumentId(Context ctx, String documentId) {
        if (documentId == null) {
            return null;
        }
        String data = null;
        // The cursor closes automatically; a null cursor is skipped, and data stays null.
        try (Cursor cursor = ctx.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, "_id=?", new String[]{documentId}, null)) {

            if (cursor != null) {
                // Only the first matching row is read; no match returns null.
                if (cursor.moveToFirst()) {

                    data = cursor.getString(0);
                }

            }
        }
        return data;
    }

    /**
     *
     * @param ctx the applicationContext this is running from
     * @param documentId unique number that identifies a version of a file
     * @return file name including directories of where there is a video file
     */
    public static String getVideoFileNameForDocumentId(Context ctx, String documentId) {
        if (documentId == null) {
            return null;
        }
        String data = null;
        // Same lookup as the image version, against the video table.
        try (Cursor cursor = ctx.getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA}, "_id=?", new String[]{documentId}, null)) {

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    data = cursor.getString(0);
                }

            }
        }
        return data;
    }

}
