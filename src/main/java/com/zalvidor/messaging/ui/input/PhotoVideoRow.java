/*
 * Holds one photo or video entry, built either from a MediaStore files cursor row or from a File
 * on disk. Each entry carries an id, a path, the date added in seconds, a media type and a mime
 * type. Rows sort newest first and are equal and hashed by date added alone, so two files with the
 * same second count as the same row. hasApplicableMediaTypeData accepts only image and video
 * types, and toObjectArray emits the fields in a fixed order.
 */
package com.zalvidor.messaging.ui.input;

import android.database.Cursor;
import android.provider.MediaStore;

import com.zalvidor.messaging.msgcommon.MimeUtils;

import java.io.File;

class PhotoVideoRow implements Comparable<PhotoVideoRow> {

    private int id;
    private String mediaFilePath;
    private int mediaType;
    private int dateAdded;
    private String mimeType;

    private PhotoVideoRow() {
    }

    public int getFileId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFilePath() { return mediaFilePath; }

    public int getMediaType() { return mediaType; }

    @Override
    public int compareTo(PhotoVideoRow another) {
        // Sorts by dateAdded in descending order: a row at 200 sorts before one at 100 because 100
        // - 200 is negative.
        return (another.dateAdded - this.dateAdded);
    }

    @Override
    public boolean equals(Object another) {
        return (null != another && another.getClass() == this.getClass())
                && (((PhotoVideoRow) another).dateAdded == this.dateAdded);
    }

    @Override
    public int hashCode() {
        return dateAdded;
    }

    /**
     * Positions are id, path, date, media type, mime, which differs from the field declaration
     * order; readers must index by this order.
     */
    Object[] toObjectArray() {
        return new Object[]{id, mediaFilePath, dateAdded, mediaType, mimeType};
    }

    static PhotoVideoRow getRow(File file, int id) {
        PhotoVideoRow row = new PhotoVideoRow();
        row.id = id;
        row.mediaFilePath = file.getAbsolutePath();
        // lastModified is in milliseconds, and dividing by 1000 gives seconds, the unit of
        // MediaStore DATE_ADDED; 12345 ms becomes 12.
        row.dateAdded = (int) (file.lastModified() / 1000L);
        row.mimeType = MimeUtils.getMimeTypeFromFileName(file.getName());
        row.mediaType = retrieveMediaTypeFromMimeType(row.mimeType);
        return row;
    }

    private static int retrieveMediaTypeFromMimeType(String mimeType) {
        // Image is checked before video; any other or unknown mime type maps to MEDIA_TYPE_NONE,
        // which hasApplicableMediaTypeData rejects.
        return MimeUtils.isMimeTypeImage(mimeType) ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE :
                MimeUtils.isMimeTypeVideo(mimeType) ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO :
                        MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    /**
     * Inspects the row's media type and returns true if it contains data that applies to a media type
     */
    boolean hasApplicableMediaTypeData() {
        boolean applicable;
        switch (mediaType) {
            case MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE:
            case MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO:
                applicable = true;
                break;
            default:
                applicable = false;
                break;
        }
        return applicable;
    }

    /**
     * Method does not close cursor
     */
    static PhotoVideoRow getRow(Cursor cursor, int location) {
        PhotoVideoRow row = null;
        // Returns null for a null or closed cursor, or for a location not below the count; with 3
        // rows, location 3 gives null.
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > location && cursor.getCount() != 0) {
            row = new PhotoVideoRow();
            int index;
            cursor.moveToPosition(location);
            index = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            // A missing column gives index -1 and leaves the field at its default, 0 for numbers
            // and null for strings.
            if (-1 < index) {
                row.id = cursor.getInt(index);
            }
            index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            if (-1 < index) {
                row.mediaFilePath = cursor.getString(index);
            }
            index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
            if (-1 < index) {
                row.dateAdded = cursor.getInt(index);
            }
            index = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
            if (-1 < index) {
                row.mediaType = cursor.getInt(index);
            }
            index = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
            if (-1 < index) {
                row.mimeType = cursor.getString(index);
            }
        }
        return row;
    }
}
