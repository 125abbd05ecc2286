/*
 * Runs one database insert for attachment files on a background thread and reports the outcome on
 * the main thread. doInBackground calls the subclass's store, which builds ContentValues from a
 * FileStorable with createContentValues and inserts them through insertFilePart or
 * insertAttachment. onPostExecute then notifies the task-level callback and, if present, the
 * AttachmentsStorableCallback, using the subclass's codes and success URI. A null result stands
 * for failure.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.messaging.msgcommon.PlaybackUtils;
import com.zalvidor.messaging.msgcommon.SHAHelper;
import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorableCallback;
import com.zalvidor.messaging.msgcommon.attachments.storage.FileStorable;
import com.zalvidor.messaging.msgcommon.attachments.storage.FileStorageBuilder;
import com.zalvidor.messaging.msgcommon.attachments.storage.StoreTask;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class StoreInDatabase extends AsyncTask<Void, Void, Long> {
    private static final Logger LOGGER = LoggerFactory.getLogger(StoreInDatabase.class);
    protected final StoreTask.TaskExecutionCallback mCallback;
    protected final AttachmentsStorableCallback mAttachmentsStorableCallback;

    public StoreInDatabase(StoreTask.TaskExecutionCallback callback, AttachmentsStorableCallback attachmentsStorableCallback) {
        mCallback = callback;
        mAttachmentsStorableCallback = attachmentsStorableCallback;
    }

    @Override
    protected Long doInBackground(Void... params) {
        Long result;

        try {
            // Only a hash failure becomes a null result, which onPostExecute reports as failure;
            // other exceptions from store are not caught here.
            result = store();
        } catch (SHAHelper.ShaFingerprintException e) {
            LOGGER.error("Couldn't store file in database.", e);
            result = null;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Long id) {
        // mCallback is called without a null check, so it must be set. In both branches it is
        // notified before the optional external callback.
        if (id == null) {
            mCallback.executionFailed();
            error();
        } else {
            mCallback.taskExecuted();
            success(id);
        }
    }

    private void success(long id) {
        if (mAttachmentsStorableCallback != null) {
            // The URI is the subclass's content URI with the new id appended, so id 42 becomes
            // that URI with /42 added.
            mAttachmentsStorableCallback.success(getSuccessCallbackCode(), Uri.withAppendedPath(getSuccessUri(), Long.toString(id)));
        }
    }

    private void error() {
        if (mAttachmentsStorableCallback != null) {
            mAttachmentsStorableCallback.error(getErrorCallbackCode());
        }
    }

    protected abstract long store() throws SHAHelper.ShaFingerprintException;
    protected abstract AttachmentsStorableCallback.CallbackCode getSuccessCallbackCode();
    protected abstract Uri getSuccessUri();
    protected abstract AttachmentsStorableCallback.CallbackCode getErrorCallbackCode();
    protected abstract Context getContext();

    protected ContentValues createContentValues(FileStorable storable) throws SHAHelper.ShaFingerprintException {
        ContentValues cv = new ContentValues();
        cv.put("size", storable.getTotalSize());
        cv.put("mime_type", storable.getMimeType());
        // Splits the path at its last separator: /a/b/c.jpg gives file_name c.jpg and
        // local_directory_path /a/b. The path must contain a separator, because an index of -1
        // makes substring(0, -1) throw. The status must also be non-null.
        int index = storable.getPath().lastIndexOf(File.separator);
        String fileName = storable.getPath().substring(index + 1);
        String localPath = storable.getPath().substring(0,index);
        cv.put("file_name", fileName);
        cv.put("local_directory_path", localPath);
        cv.put("sha1", getSha(storable));
        cv.put("duration", getDuration(storable));
        cv.put("status", storable.getStatus().ordinal());
        if (storable.getTimestamp() != -1) {
            cv.put("timestamp", storable.getTimestamp());
        }
        cv.put("processed_size", storable.getProcessedSize());
        return cv;
    }

    private String getSha(FileStorable storable) throws SHAHelper.ShaFingerprintException {
        String sha1 = storable.getSha();
        // A hash supplied with the storable is used as is. Only a null or empty one makes the file
        // at the path be read, and that read can throw.
        if (TextUtils.isEmpty(sha1)) {
            sha1 = SHAHelper.getSha1Fingerprint(storable.getPath());
        }
        return sha1;
    }

    private long getDuration(FileStorable storable) {
        // Duration is read from the file only for types classified as AUDIO or VIDEO; every other
        // type stores 0.
        FileStorageBuilder.StorableType storableType = FileStorageBuilder.StorableType.getFromMimeType(storable.getMimeType(), storable.getPath());
        long duration = 0;
        if (storableType.equals(FileStorageBuilder.StorableType.AUDIO) || storableType.equals(FileStorageBuilder.StorableType.VIDEO)) {
            duration = PlaybackUtils.getPlayableDuration(storable.getPath());
        }
        return duration;
    }

    protected long insertFilePart(ContentValues cv) {
        Uri uri = getContext().getContentResolver().insert(Messaging.AttachmentsParts.CONTENT_URI, cv);
        // The new row id is taken from the last segment of the URI the provider returns, so a URI
        // ending in 17 gives 17.
        return Long.valueOf(uri.getLastPathSegment());
    }

    protected Long insertAttachment(ContentValues attachmentCV, ContentValues thumbnailCV) {
        // The parts are inserted first because the attachment row needs their generated ids. A
        // capacity of 2 fits the two id columns.
        ContentValues attachmentExtCv = new ContentValues(2);

        if (attachmentCV != null) {
            attachmentExtCv.put("attachment_id", insertFilePart(attachmentCV));
        }

        if (thumbnailCV != null) {
            attachmentExtCv.put("thumbnail_id", insertFilePart(thumbnailCV));
        }

        Uri uri = getContext().getContentResolver().insert(Messaging.Attachments.CONTENT_URI, attachmentExtCv);

        return Long.parseLong(uri.getLastPathSegment());
    }

}
