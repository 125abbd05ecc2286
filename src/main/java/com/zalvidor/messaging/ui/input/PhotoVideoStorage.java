package com.zalvidor.messaging.ui.input;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.inject.Inject;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.MimeUtils;
import com.zalvidor.messaging.msgcommon.attachments.storage.filestorage.AttachmentsFileLocation;
import com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator.ImageThumbnailFromFile;
import com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator.ImageThumbnailFromMediaStore;
import com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator.ThumbnailCreator;
import com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator.VideoThumbnailFromFile;
import com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator.VideoThumbnailFromMediaStore;
import com.zalvidor.messaging.ui.input.item.AttachmentFileItem;
import com.zalvidor.messaging.ui.input.item.PhotoFileItem;
import com.zalvidor.messaging.ui.input.item.VideoFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.roboguice.shaded.goole.common.collect.Lists;

/**
 * Storage of photo and video files that are contained in public MediaStore
 * storage and in the current logged user's file storage directory.
 * 
 * Videos from the user's directory are kept only if the MediaStore knows them
 * with a height greater than zero.
 * 
 */
public class PhotoVideoStorage {

    /** Tag for class. */
    public static final String TAG = PhotoVideoStorage.class.getSimpleName();

    /** Photos and videos cursor projection. Index values used. */
    private static final String[] PHOTOS_VIDEOS_CURSOR_PROJECTION = { Files.FileColumns._ID, Files.FileColumns.DATA,
        Files.FileColumns.DATE_ADDED, Files.FileColumns.MEDIA_TYPE, Files.FileColumns.MIME_TYPE };

    /** The application context. */
    @Inject
    private Context mContext;

    /** The photos/videos cursor. */
    private Cursor mCursor = null;

    /** Last check of the cursor count. */
    private int mLastKnownCount = 0;

    /** The height of the item. */
    private int mItemHeight;

    /** The width of the item. */
    private int mItemWidth;

    /** The path of the files in the current user directory. */
    private String attachmentsDirPath = null;

    /** List of PhotoVideo file paths that where added because of the MediaStore. */
    private ArrayList<PhotoVideoRow> addedPhotoVideoFromMediaStoreList;

    /** List of PhotoVideo file paths that where added because of the user's attachments directory. */
    private ArrayList<PhotoVideoRow> addedPhotoVideoFromPathList;

    /**
     * Construct the photos and videos storage.
     */
    public PhotoVideoStorage() {
        super();
    }

    private String getAttachmentsDirPath() {
        // The path is fetched only if it is still unset. loadPhotosAndVideo refreshes it on every
        // load, and a null result is fetched again on the next call.
        if (attachmentsDirPath == null) {
            updateCurrentUserAttachemntsDirPath();
        }
        return attachmentsDirPath;
    }

    private String updateCurrentUserAttachemntsDirPath() {
        attachmentsDirPath = AttachmentsFileLocation.getAttachmentsDirectoryForCurrentUser(mContext, AttachmentsFileLocation.StorageLocation.SILVER_PUBLIC);

        return attachmentsDirPath;
    }

    /**
     * Get the count of the photo/video files.
     * 
     * @return count.
     */
    public int getCount() {
        // Once the cursor is closed its last count is still reported. getItemFromCursor returns
        // null for those positions until the next load.
        if (mCursor == null) {
            mLastKnownCount = 0;
        } else if (!mCursor.isClosed()) {
            // cursor won't update count if cursor is closed
            mLastKnownCount = mCursor.getCount();
        }
        return mLastKnownCount;
    }

    /**
     * Loads photos and images from MediaStore and from the User's directory. Removes duplications.
     * Videos from the User's directory that the MediaStore does not report with a height are filtered.
     * 
     */
    public void loadPhotosAndVideo() {
        // refresh the attachments directory of the current user
        updateCurrentUserAttachemntsDirPath();

        // the photo dimensions are used for both photos and videos
        mItemWidth = (int) mContext.getResources().getDimension(R.dimen.photo_width);
        // getDimension returns pixels as a float, and the cast truncates it, so 120.7 becomes 120.
        // These sizes are also the preload size passed to Glide.
        mItemHeight = (int) mContext.getResources().getDimension(R.dimen.photo_height);

        // The MediaStore cursor is closed when this block ends, but mCursor keeps working because
        // every row is copied into a MatrixCursor by the merge before that happens.
        try (final Cursor mediaStoreCursor = loadMediaStorePhotosAndVideos();) {

            // get the max value of the id of the list of files, will help us set
            // the id of user files.
            int mediaStoreCursorMaxID = getMaxIdOfMediaStoreCursor(mediaStoreCursor);

            // query for a list of all files in the photos and videos directory for the current
            // user.
            List<PhotoVideoRow> loggedUserFilesData = queryPhotosAndVideosDirectoryForCurrentUser(mediaStoreCursorMaxID);

            /** merge the cursor data with the user data */
            mCursor = mergePhotoVideoData(mediaStoreCursor, loggedUserFilesData);
        }

    }

    /**
     * Gets the item width for the bitmap.
     * 
     * @return - int value width.
     */
    public int getItemWidth() {
        return mItemWidth;
    }

    /**
     * Gets the item height for the bitmap.
     * 
     * @return - int value height.
     */
    public int getItemHeight() {
        return mItemHeight;
    }

    /**
     * Gets the largest item id from the MediaStore cursor and moves the cursor back to its first row.
     * 
     * @param mediaStoreCursor
     *            value of the existing set.
     */
    private int getMaxIdOfMediaStoreCursor(Cursor mediaStoreCursor) {
        // Column 0 is _ID because of the projection order. The scan leaves the cursor after its
        // last row, so it is moved back to the first row afterwards.
        int maxID = 0;
        while (mediaStoreCursor.moveToNext()) {
            maxID = Math.max(maxID, mediaStoreCursor.getInt(0));
        }
        mediaStoreCursor.moveToFirst();
        return maxID;
    }

    /**
     * Load MediaStore photos and video files.
     */
    private Cursor loadMediaStorePhotosAndVideos() {
        // media type is code either image or video
        String selection = Files.FileColumns.MEDIA_TYPE + "=" + Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " + Files.FileColumns.MEDIA_TYPE + "="
                + Files.FileColumns.MEDIA_TYPE_VIDEO;

        // get the file url for our media files
        Uri queryUri = Files.getContentUri("external");

        // query, get the image and video columns for
        // the cursor
        final Cursor cursor = mContext.getContentResolver().query(queryUri, PHOTOS_VIDEOS_CURSOR_PROJECTION, selection, null,
                Files.FileColumns.DATE_ADDED + " DESC");

        // Rows come newest first by DATE_ADDED, which is the order the merge assumes for this
        // side.
        return cursor;
    }

    /**
     * Load user's photo and video files routine.
     */
    private List<PhotoVideoRow> queryPhotosAndVideosDirectoryForCurrentUser(int mediaStoreCursorMaxID) {
        List<PhotoVideoRow> userPhotosAndVideosList = new ArrayList<PhotoVideoRow>();
        try {

            // set the id that we will generate for user files
            int userPhotosAndVideosRowID = mediaStoreCursorMaxID + 1;

            // get the list of files
            File attachmentDir = new File(getAttachmentsDirPath());
            if (null != attachmentDir) {
                final File[] photosAndVideosFiles = attachmentDir.listFiles();

                // create rows for all the User's photo and video files
                for (File file : photosAndVideosFiles) {
                    // Ids are handed out per listed entry, including directories and rejected
                    // files, so user ids can have gaps. They always stay above every MediaStore
                    // id. For example, a max of 57 gives user files 58, 59 and so on.
                    PhotoVideoRow photoVideoRow = validateMediaFile(file, userPhotosAndVideosRowID);

                    // create row for all valid files
                    if (photoVideoRow != null) {
                        userPhotosAndVideosList.add(photoVideoRow);
                    }

                    // increment the id we will associate with our rows since they
                    // will make up the ID
                    userPhotosAndVideosRowID++;
                }
            }
        } catch (NullPointerException e) {
            // listFiles returns null when the directory does not exist or is not a directory, and
            // a null directory path makes new File throw. Either way this is caught before any row
            // is added, so the result is an empty list.
            Log.w(TAG, "Problem retrieving user attachments dir.", e);
        }

        // The merge below needs this list in the same order as the MediaStore rows, which arrive
        // newest first. It relies on PhotoVideoRow.compareTo producing that order.
        Collections.sort(userPhotosAndVideosList);
        return userPhotosAndVideosList;
    }

    /**
     * Validates that the photo or video file is valid.
     * 
     * @param file
     * @param id
     * @return null if the file is invalid, otherwise returns the photo video row
     */
    private PhotoVideoRow validateMediaFile(File file, int id) {
        PhotoVideoRow photoVideoRow = null;
        if (file.isFile()) {
            photoVideoRow = PhotoVideoRow.getRow(file, id);
            // a file without applicable media type data is invalid
            if (!photoVideoRow.hasApplicableMediaTypeData()) {
                photoVideoRow = null;
            } else {
                // checks the video file against the mediastore videos that have a height
                if (isVideoInvalid(getValidVideosList(), photoVideoRow)) {
                    // not valid
                    photoVideoRow = null;
                }
            }

        }
        return photoVideoRow;
    }

    private boolean isVideoInvalid(List<String> validVideosList, PhotoVideoRow photoVideoRow) {
        // Only videos can be rejected here, and images always pass. Paths must match the
        // MediaStore DATA value exactly.
        return photoVideoRow.getMediaType() == Files.FileColumns.MEDIA_TYPE_VIDEO && !validVideosList.contains(photoVideoRow.getFilePath());
    }

    private List<String> getValidVideosList() {
        final List<String> validVideosPaths = Lists.newArrayList();
        // Only videos for which the MediaStore records a height above zero count as valid. This
        // query runs again for every file that is checked.
        final Cursor cursor = mContext.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
                    new String[] { MediaStore.Video.Media.DATA }, 
                    MediaStore.Video.Media.HEIGHT + ">0", 
                    null, 
                    null);

        try{
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            validVideosPaths.add(path);
        }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return validVideosPaths;
    }

    /**
     * Merges the photo and video data together into one cursor. Does not add duplicates.
     * 
     * @param mediaStoreData
     *            - the photo and video files from the media store cursor data.
     * @param loggedUserData
     *            - the photo and video files from the current users directory.
     */
    private Cursor mergePhotoVideoData(Cursor mediaStoreData, List<PhotoVideoRow> loggedUserData) {

        MatrixCursor matrixCursor = new MatrixCursor(PHOTOS_VIDEOS_CURSOR_PROJECTION);
        List<String> pathList = Lists.newArrayList();
        int photoVideoInx = 0;
        int loggedUserInx = 0;

        // The tracking lists are replaced on each merge, so preloadImagesCache only covers the
        // latest load.
        addedPhotoVideoFromMediaStoreList = new ArrayList<PhotoVideoRow>();
        addedPhotoVideoFromPathList = new ArrayList<PhotoVideoRow>();

        // while there are still files in both lists, keep going through
        // in the rows' order. Duplicate paths are not added to the cursor
        while (photoVideoInx < mediaStoreData.getCount() && loggedUserInx < loggedUserData.size()) {

            // set current rows
            PhotoVideoRow mediaStorePhotoVideoRow = PhotoVideoRow.getRow(mediaStoreData, photoVideoInx);
            PhotoVideoRow loggedUserPhotoVideoRow = loggedUserData.get(loggedUserInx);

            // On a tie the user-directory row is taken first. Since only the first row with a
            // given path reaches the cursor, that row and its generated id win over the MediaStore
            // row with the same path.
            if (mediaStorePhotoVideoRow.compareTo(loggedUserPhotoVideoRow) < 0) {
                // The tracking lists get every row, including rows that addRowToCursor drops as
                // duplicates. A file can therefore be preloaded by both the MediaStore and the
                // path route.
                addedPhotoVideoFromMediaStoreList.add(mediaStorePhotoVideoRow);
                addRowToCursor(matrixCursor, mediaStorePhotoVideoRow, pathList);

                // move to the next media store row
                photoVideoInx++;
            } else {
                addedPhotoVideoFromPathList.add(loggedUserPhotoVideoRow);
                addRowToCursor(matrixCursor, loggedUserPhotoVideoRow, pathList);

                // move to the next user row
                loggedUserInx++;
            }
        }

        // we did not finish iterating the first list
        if (photoVideoInx < mediaStoreData.getCount()) {
            // finish processing through the rest of the files
            for (; photoVideoInx < mediaStoreData.getCount(); photoVideoInx++) {
                PhotoVideoRow photoVideoRow = PhotoVideoRow.getRow(mediaStoreData, photoVideoInx);

                addedPhotoVideoFromMediaStoreList.add(photoVideoRow);
                addRowToCursor(matrixCursor, photoVideoRow, pathList);

            }
        } else {
            // finish processing through the rest of the files
            for (; loggedUserInx < loggedUserData.size(); loggedUserInx++) {
                PhotoVideoRow photoVideoRow = loggedUserData.get(loggedUserInx);

                addedPhotoVideoFromPathList.add(photoVideoRow);
                addRowToCursor(matrixCursor, photoVideoRow, pathList);
            }

        }

        return matrixCursor;

    }

    /**
     * Preload images into the glide cache for all the photos and
     * videos that have been added from the two independent lists.
     * 
     */
    public void preloadImagesCache() {
        // Both lists stay null until the first load, so calling this before then does nothing.
        if (addedPhotoVideoFromMediaStoreList != null) {
            for (PhotoVideoRow photoVideoRow : addedPhotoVideoFromMediaStoreList) {
                addFileFromMediaStoreToCache(photoVideoRow);
            }
        }
        if (addedPhotoVideoFromPathList != null) {
            for (PhotoVideoRow photoVideoRow : addedPhotoVideoFromPathList) {
                addFileFromPathToCache(photoVideoRow);
            }
        }
    }

    /**
     * Add the photo and video file to the glide cache.
     * 
     * @param photoVideoRow
     *            - the photo and video row data
     */
    private void addFileFromPathToCache(PhotoVideoRow photoVideoRow) {

        // Rows from the user directory are loaded by file path, because their generated ids are
        // not MediaStore ids.
        Glide.with(mContext.getApplicationContext()).load(new File(photoVideoRow.getFilePath())).asBitmap().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.RESULT).preload(mItemWidth, mItemHeight);
    }

    /**
     * Add the photo and video file to the glide cache.
     * 
     * @param photoVideoRow
     *            - the image row data.
     */
    private void addFileFromMediaStoreToCache(PhotoVideoRow photoVideoRow) {
        // The row id is appended to the image or video content URI, for example the video URI
        // followed by "/42". Any mime type that MimeUtils does not report as an image gets the
        // video URI.
        Glide.with(mContext.getApplicationContext()).load(Uri.withAppendedPath(getExternalContentUri(photoVideoRow.getMimeType()),
                String.valueOf(photoVideoRow.getFileId()))).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT)
                .preload(mItemWidth, mItemHeight);
    }

    /**
     * Get the proper content Uri based on if it's a photo or video.
     * 
     * @return the images content Uri for image mime types, the video content Uri otherwise.
     */
    public static Uri getExternalContentUri(String mimeType) {
        return MimeUtils.isMimeTypeImage(mimeType) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * Adds a unique photo and video row to merged cursor.
     * 
     * @param matrixCursor
     *            - the merged cursor data.
     * @param photoVideoRow
     *            - the photo or video data row.
     * @param pathList
     *            - the file paths added.
     */
    private void addRowToCursor(MatrixCursor matrixCursor, PhotoVideoRow photoVideoRow, List<String> pathList) {
        // The first row added for a path wins, and later rows with the same path are skipped. A
        // null path is also kept only once.
        if (!pathList.contains(photoVideoRow.getFilePath())) {
            matrixCursor.addRow(photoVideoRow.toObjectArray());
            pathList.add(photoVideoRow.getFilePath());
        }
    }

    /**
     * Gets the item for this position.
     * 
     * @param position
     *            - position in cursor.
     * @return the photo or video item, or null if there is none.
     */
    public AttachmentFileItem getItemFromCursor(int position) {

        if (mCursor != null) {
            /**
             * the cursor may have been closed already
             */
            if (!mCursor.isClosed()) {
                // An out-of-range position leaves moveToPosition false, so the method returns
                // null. A media type other than image or video also gives null.
                if (mCursor.moveToPosition(position)) {

                    // retrieve the row data for the file we are looking at
                    int imageId = mCursor.getInt(mCursor.getColumnIndex(Files.FileColumns._ID));
                    String photoFilePath = mCursor.getString(mCursor.getColumnIndex(Files.FileColumns.DATA));
                    int mediaType = mCursor.getInt(mCursor.getColumnIndex(Files.FileColumns.MEDIA_TYPE));

                    // if photo
                    if (mediaType == Files.FileColumns.MEDIA_TYPE_IMAGE) {

                        return getImageItem(imageId, photoFilePath);

                        // if video
                    } else if (mediaType == Files.FileColumns.MEDIA_TYPE_VIDEO) {

                        return getVideoItem(imageId, photoFilePath);
                    }
                }

            }

        }
        return null;

    }

    /**
     * Creates a file image item for an image file.
     * 
     * @param imageId
     *            - file id of the image.
     * @param photoFilePath
     *            - the full photo path.
     * @return PhotoFileItem
     */
    private PhotoFileItem getImageItem(int imageId, String photoFilePath) {
        PhotoFileItem imageItem;
        // if this is from current user directory
        if (isCurrentUserAttachmentPath(photoFilePath)) {
            // Files from the user directory have generated ids that the MediaStore does not know,
            // so their thumbnails must be built from the file itself.
            ThumbnailCreator<String> imageThumnailFromFile = new ImageThumbnailFromFile(photoFilePath);
            imageItem = PhotoFileItem.makeItem(photoFilePath, imageThumnailFromFile, mContext.getResources());

        } else { // from media store
            // MediaStore rows carry their real id, which the thumbnail creator and the item use to
            // look up the media.
            ThumbnailCreator<Long> imageThumnailFromMediaStore = new ImageThumbnailFromMediaStore(imageId,
                    mContext.getContentResolver());
            imageItem = PhotoFileItem.makeItem(photoFilePath, imageThumnailFromMediaStore, mContext.getResources(), imageId);
        }
        return imageItem;
    }

    /**
     * Creates a file video item for a video file.
     * 
     * @param imageId
     *            - file id of the video.
     * @param videoFilePath
     *            - the full video path.
     * @return VideoFileItem
     */
    private VideoFileItem getVideoItem(int imageId, String videoFilePath) {
        VideoFileItem videoItem;
        if (isCurrentUserAttachmentPath(videoFilePath)) {
            ThumbnailCreator<String> videoThumnailFromFile = new VideoThumbnailFromFile(videoFilePath, mContext);
            videoItem = VideoFileItem.makeItem(videoFilePath, videoThumnailFromFile, mContext.getResources());
        } else {
            ThumbnailCreator<Long> videoThumnailFromStore = new VideoThumbnailFromMediaStore(imageId,
                    mContext.getContentResolver());
            videoItem = VideoFileItem.makeItem(videoFilePath, videoThumnailFromStore, mContext.getResources(), imageId);
        }
        return videoItem;
    }

    /**
     * Verifies if the path of the attachment is in the current user's attachments directory.
     * 
     * @param attachmentLoadPathRequest
     *            - path to file we are loading.
     * @return true if it is from the current user's attachments directory, false otherwise.
     */
    private boolean isCurrentUserAttachmentPath(String attachmentLoadPathRequest) {
        // This is a plain string prefix test on the path. An empty or null attachments directory
        // makes every path count as a MediaStore path.
        return !TextUtils.isEmpty(getAttachmentsDirPath()) && attachmentLoadPathRequest != null
                && attachmentLoadPathRequest.startsWith(getAttachmentsDirPath());
    }

    /**
     * Closes cursor if there is one.
     */
    public void closeCursor() {
        // mCursor is not cleared here, so getCount keeps returning the count from before the
        // close.
        if (mCursor != null) {
            mCursor.close();
        }
    }

    /**
     * Gets the file path from the internal file uri.
     * 
     * @param uri
     *            - the file uri.
     * @param activity
     *            - the activity used to query the uri.
     * @return - file path.
     */
    public static String getPathFromUri(Uri uri, Activity activity) {
        String[] projection = { MediaStore.Images.Media.DATA };

        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);

        String photoPath = null;
        // The result is null when the query returns no cursor or the cursor has no rows.
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                photoPath = cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photoPath;
    }
}
