/*
 * Reads and writes message attachments, their file and thumbnail parts, and per-thread draft links
 * through a ContentResolver, using the Messaging content URIs. Queries either append an id to a
 * URI or pass a selection, then turn cursor rows into model objects with getFromCursor. List
 * queries return an empty list, never null, when the cursor is null. Inserting a partial
 * attachment writes the part rows first, because the attachment row stores the part ids parsed
 * from the last path segment of each returned URI. Part status is stored as an enum ordinal, so
 * the order of the MsiAttachmentParts.Status constants decides what stored rows mean.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.cs.internal.messaging.model.MsiMessage;
import com.zalvidor.messaging.msgcommon.attachments.storage.filestorage.AttachmentsFileLocation;
import com.zalvidor.messaging.msgcommon.provider.MessagesStorage;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static helpers; the private constructor below blocks instantiation.
 */
public class AttachmentsDbStorage
{

    private static final Logger LOGGER = LoggerFactory.getLogger(AttachmentsDbStorage.class);

    /**
     * Matches a part id whether it is referenced as the main file or as the thumbnail, so the same
     * id string is bound to both placeholders.
     */
    private static final String SELECTION_ATTACHMENT_BY_PART_ID = "attachment_id = ? OR thumbnail_id = ?";

    private AttachmentsDbStorage()
    {
    }

    public static List<MsiAttachment> getAttachmentsByMessageID(Context context, MsiMessage msiMessage)
    {
        // Delegates to the long overload, so msiMessage must not be null.
        return getAttachmentsByMessageID(context, msiMessage.getMessageID());
    }

    /**
     * Gets attachments query responsible for attachments retrieving from database
     */
    @NonNull
    public static List<MsiAttachment> getAttachmentsByMessageID(Context context, long messageID)
    {
        ContentResolver cr = context.getContentResolver();
        // The message id becomes the final path segment; for message 42 the query goes to
        // CONTENT_URI_BY_MESSAGE_ID plus "/42" with no extra selection.
        Uri uri = Uri.withAppendedPath(Messaging.Attachments.CONTENT_URI_BY_MESSAGE_ID, Long.toString(messageID));
        List<MsiAttachment> msiAttachments = null;
        // Try-with-resources closes the cursor when the block ends, and a null cursor is skipped
        // without a close call.
        try (Cursor c = cr.query(uri, null, null, null, null, null))
        {
            if (c != null)
            {
                // Presized to the row count so the loop below adds every row without resizing.
                msiAttachments = new ArrayList<MsiAttachment>(c.getCount());
                while (c.moveToNext())
                {
                    msiAttachments.add((MsiAttachment.getFromCursor(context, c, c.getPosition())));
                }
            }
        }
        // A null cursor leaves the list unset; an empty list is returned instead so the @NonNull
        // contract holds.
        if (msiAttachments == null)
        {
            msiAttachments = new ArrayList<MsiAttachment>();
        }
        return msiAttachments;
    }

    /**
     * Gets attachment by attachment id query responsible for attachments retrieving from database
     */
    public static MsiAttachment getAttachmentByID(Context context, long attachmentId)
    {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(Messaging.Attachments.CONTENT_URI, Long.toString(attachmentId));
        MsiAttachment msiAttachment;
        try (Cursor c = cr.query(uri, null, null, null, null, null))
        {
            // With no matching row the caller gets a new empty MsiAttachment rather than null,
            // unlike getAttachmentByAttachmentPartID, which returns null.
            if (c != null && c.getCount() > 0)
            {
                msiAttachment = MsiAttachment.getFromCursor(context, c, 0);
            } else
            {
                msiAttachment = new MsiAttachment();
            }
        }
        return msiAttachment;
    }

    public static MsiAttachment getAttachmentByAttachmentPartID(Context context, long attachmentPartId)
    {
        ContentResolver cr = context.getContentResolver();
        String attachmentPartIdString = Long.toString(attachmentPartId);
        MsiAttachment msiAttachment = null;
        // If several attachments reference the part, only the first row is read.
        try (Cursor c = cr.query(Messaging.Attachments.CONTENT_URI, null, SELECTION_ATTACHMENT_BY_PART_ID, new String[] { attachmentPartIdString, attachmentPartIdString }, null, null))
        {
            if (c != null && c.getCount() > 0)
            {
                msiAttachment = MsiAttachment.getFromCursor(context, c, 0);
            }
        }
        return msiAttachment;
    }

    /**
     * Gets attachment part by id query responsible for attachments parts retrieving from database
     */
    public static MsiAttachmentParts getAttachmentPartByID(Context context, long attachmentPartId)
    {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(Messaging.AttachmentsParts.CONTENT_URI, Long.toString(attachmentPartId));
        MsiAttachmentParts msiAttachmentParts;
        try (Cursor c = cr.query(uri, null, null, null, null, null))
        {
            if (c != null && c.getCount() > 0)
            {
                msiAttachmentParts = MsiAttachmentParts.getFromCursor(c, 0);
            } else
            {
                msiAttachmentParts = new MsiAttachmentParts();
            }
        }
        return msiAttachmentParts;
    }

    public static List<MsiAttachmentParts> getAllNotDownloadedAttachmentParts(ContentResolver contentResolver)
    {
        List<MsiAttachmentParts> msiAttachmentPartsList = null;
        // Picks parts still waiting for download in any of three states, newest timestamp first;
        // the ordinals are concatenated into the SQL, so reordering the enum changes which rows
        // match.
        try (Cursor cursor = contentResolver
                .query(Messaging.AttachmentsParts.CONTENT_URI, null, "status = " + MsiAttachmentParts.Status.NOT_DOWNLOADED.ordinal() + " OR status = " + MsiAttachmentParts.Status.DOWNLOADING.ordinal() + " OR status = " + MsiAttachmentParts.Status.DOWNLOAD_APPROVE_GRANTED.ordinal(), null, "timestamp DESC"))
        {
            if (cursor != null)
            {
                msiAttachmentPartsList = new ArrayList<MsiAttachmentParts>(cursor.getCount());
                while (cursor.moveToNext())
                {
                    msiAttachmentPartsList.add((MsiAttachmentParts.getFromCursor(cursor, cursor.getPosition())));
                }
            }
        }
        if (msiAttachmentPartsList == null)
        {
            msiAttachmentPartsList = new ArrayList<MsiAttachmentParts>();
        }
        return msiAttachmentPartsList;
    }

    public static List<MsiAttachmentParts> getAllNotSentAttachmentParts(ContentResolver contentResolver)
    {
        List<MsiAttachmentParts> msiAttachmentPartsList = null;
        // Picks parts not yet sent or still sending, newest timestamp first, using the same
        // ordinal encoding as the download query.
        try (Cursor cursor = contentResolver.query(Messaging.AttachmentsParts.CONTENT_URI, null, "status = " + MsiAttachmentParts.Status.NOT_SEND.ordinal() + " OR status = " + MsiAttachmentParts.Status.SENDING.ordinal(), null, "timestamp DESC"))
        {
            if (cursor != null)
            {
                msiAttachmentPartsList = new ArrayList<MsiAttachmentParts>(cursor.getCount());

                while (cursor.moveToNext())
                {
                    msiAttachmentPartsList.add((MsiAttachmentParts.getFromCursor(cursor, cursor.getPosition())));
                }
            }
        }
        if (msiAttachmentPartsList == null)
        {
            msiAttachmentPartsList = new ArrayList<MsiAttachmentParts>();
        }
        return msiAttachmentPartsList;
    }

    public static void updateAttachmentsMessageID(ContentResolver contentResolver, List<MsiAttachment> msiAttachments, long messageID)
    {
        // Issues one separate update per attachment; a failure partway leaves earlier rows already
        // changed.
        for (MsiAttachment msiAttachment : msiAttachments)
        {
            updateAttachmentMessageID(contentResolver, msiAttachment.getAttachmentId(), messageID);
        }
    }

    public static int updateAttachmentMessageID(ContentResolver contentResolver, long attachmentID, long messageID)
    {
        ContentValues cv = new ContentValues(1);
        cv.put("message_id", messageID);
        // Returns the number of rows the provider reports as updated; 0 means no attachment had
        // that _id.
        return contentResolver.update(Messaging.Attachments.CONTENT_URI, cv, "_id = " + attachmentID, null);
    }

    public static void updateAttachmentPartStatus(ContentResolver contentResolver, MsiAttachmentParts.Status status, MsiAttachmentParts msiAttachmentPart)
    {

        ContentValues cv = new ContentValues();
        // Status is written as the ordinal, the same encoding the getAll queries filter on.
        cv.put("status", status.ordinal());
        Uri uri = Uri.withAppendedPath(Messaging.AttachmentsParts.CONTENT_URI, Long.toString(msiAttachmentPart.getAttachmentPartId()));
        // The part id in the URI selects the row, so no selection string is passed.
        contentResolver.update(uri, cv, null, null);

    }

    public static void updateAttachmentPartStatusWithTimestamp(ContentResolver contentResolver, MsiAttachmentParts.Status status, MsiAttachmentParts msiAttachmentPart, long timestamp)
    {
        ContentValues cv = new ContentValues();
        cv.put("status", status.ordinal());
        // Writing the timestamp also moves the part in the timestamp DESC order used by the getAll
        // queries.
        cv.put("timestamp", timestamp);
        Uri uri = Uri.withAppendedPath(Messaging.AttachmentsParts.CONTENT_URI, Long.toString(msiAttachmentPart.getAttachmentPartId()));
        contentResolver.update(uri, cv, null, null);
    }

    public static void deleteAttachmentFromDrafts(Context context, long threadId)
    {
        ContentResolver cr = context.getContentResolver();
        // Removes every draft link for the thread through the by-thread URI, not a single
        // attachment.
        Uri uri = Uri.withAppendedPath(Messaging.AttachmentsDrafts.ATTACHMENT_DRAFT_BY_THREAD_ID, Long.toString(threadId));
        cr.delete(uri, null, null);
    }

    public static List<MsiAttachment> getDraftsForThread(Context context, long threadID)
    {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(Messaging.AttachmentsDrafts.ATTACHMENT_DRAFT_BY_THREAD_ID, Long.toString(threadID));
        List<MsiAttachment> msiAttachment = null;
        try (Cursor c = cr.query(uri, null, null, null, null))
        {
            if (c != null)
            {
                msiAttachment = new ArrayList<MsiAttachment>(c.getCount());
                while (c.moveToNext())
                {
                    msiAttachment.add(MsiAttachment.getFromCursor(context, c, c.getPosition()));
                }
            }
        }
        if (msiAttachment == null)
        {
            msiAttachment = new ArrayList<MsiAttachment>();
        }
        return msiAttachment;
    }

    public static MsiAttachment getAttachmentDraftById(Context context, long attachmentDraftId, long threadId)
    {
        MsiAttachment msiAttachment = null;
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(Messaging.AttachmentsDrafts.CONTENT_URI, Long.toString(attachmentDraftId));
        // A row is returned only when the draft id in the URI and the thread_id selection both
        // match; otherwise the result is null.
        try (Cursor c = cr.query(uri, null, "thread_id=?", new String[] { Long.toString(threadId) }, null))
        {
            if (c != null && c.moveToFirst())
            {
                msiAttachment = MsiAttachment.getFromCursor(context, c, c.getPosition());
            }
        }
        return msiAttachment;
    }

    public static void markAttachmentAsDraftInThread(Context context, long attachmentID, long threadID)
    {
        ContentResolver cr = context.getContentResolver();
        ContentValues cv = new ContentValues(2);
        cv.put("attachment_id", attachmentID);
        cv.put("thread_id", threadID);
        // Creates a link row tying an existing attachment to a thread's draft; the returned URI is
        // not used.
        cr.insert(Messaging.AttachmentsDrafts.CONTENT_URI, cv);
    }

    /**
     * Gets unmerged attachments and update them with merged data from DB.
     */
    public static void mergeUnmergedAttachmentsWithMessages(Context context)
    {
        ContentResolver cr = context.getContentResolver();
        MessagesStorage messagesStorage = new MessagesStorage(cr);

        // A message_id of -1 marks attachments not yet linked to a local message.
        try (Cursor cursor = cr.query(Messaging.Attachments.CONTENT_URI, null, "message_id = -1", null, null))
        {
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    MsiAttachment msiAttachment = MsiAttachment.getFromCursor(context, cursor, cursor.getPosition());

                    // Starting from an empty string lets the isEmpty check below skip both a null
                    // attachment and one with no server message id.
                    String serverMessageId = "";

                    if (msiAttachment != null)
                    {
                        serverMessageId = msiAttachment.getServerMessageId();
                    }
                    if (!TextUtils.isEmpty(serverMessageId))
                    {
                        // Attachments whose server message has not arrived locally are left at -1
                        // and are tried again on the next merge.
                        MsiMessage msg = messagesStorage.getMessageByServerId(serverMessageId);
                        if (msg != null)
                        {
                            // Setting message_id takes the row out of the -1 set, so later merges
                            // no longer see it.
                            AttachmentsDbStorage.updateAttachmentMessageID(context.getContentResolver(), msiAttachment.getAttachmentId(), msg.getMessageID());
                        }
                    }
                }
            }
        }
    }

    public static void insertXmppPartialAttachment(Context context, MsiAttachment msiAttachment)
    {
        LOGGER.info("Insert xmpp partial attachment");
        ContentResolver cr = context.getContentResolver();

        // The same directory goes into the row values and onto the object, keeping the in-memory
        // part in step with the inserted row.
        ContentValues cvAttachmentPart = prepareContentValuesForAttachmentPart(msiAttachment.getAttachment(), AttachmentsFileLocation.getAttachmentsDirectoryForCurrentUser(context, AttachmentsFileLocation.DEFAULT_STORAGE_LOCATION));
        updateAttachmentPartObject(msiAttachment.getAttachment(), AttachmentsFileLocation.getAttachmentsDirectoryForCurrentUser(context, AttachmentsFileLocation.DEFAULT_STORAGE_LOCATION));
        Uri insertedAttachmentPartsUri = cr.insert(Messaging.AttachmentsParts.CONTENT_URI, cvAttachmentPart);
        // The provider's new row id is read from the last path segment of the returned URI and
        // stored on the part object.
        msiAttachment.getAttachment().setAttachmentPartId(Long.parseLong(insertedAttachmentPartsUri.getLastPathSegment()));

        Uri insertedThumbnailUri = null;

        // A thumbnail is optional; without one, no thumbnail part is inserted and thumbnail_id is
        // left out of the attachment row.
        if (msiAttachment.getThumbnail() != null)
        {
            ContentValues cvThumbnailPart = prepareContentValuesForAttachmentPart(msiAttachment.getThumbnail(), AttachmentsFileLocation.getThumbnailsDirectoryForCurrentUser(context, AttachmentsFileLocation.DEFAULT_STORAGE_LOCATION));
            updateAttachmentPartObject(msiAttachment.getThumbnail(), AttachmentsFileLocation.getThumbnailsDirectoryForCurrentUser(context, AttachmentsFileLocation.DEFAULT_STORAGE_LOCATION));
            insertedThumbnailUri = cr.insert(Messaging.AttachmentsParts.CONTENT_URI, cvThumbnailPart);
            msiAttachment.getThumbnail().setAttachmentPartId(Long.parseLong(insertedThumbnailUri.getLastPathSegment()));
        }

        ContentValues cvAttachment = new ContentValues();
        cvAttachment.put("server_message_id", msiAttachment.getServerMessageId());
        cvAttachment.put("attachment_id", Integer.parseInt(insertedAttachmentPartsUri.getLastPathSegment()));

        if (insertedThumbnailUri != null)
        {
            cvAttachment.put("thumbnail_id", Integer.parseInt(insertedThumbnailUri.getLastPathSegment()));
        }

        // The attachment row is inserted last because it references the part ids generated by the
        // inserts above.
        Uri insertedAttachmentUri = cr.insert(Messaging.Attachments.CONTENT_URI, cvAttachment);

        // The new attachment id is written back so callers can use the object for later updates
        // such as updateAttachmentMessageID.
        msiAttachment.setAttachmentId(Long.parseLong(insertedAttachmentUri.getLastPathSegment()));
    }

    public static void saveEmptyThumbnailDataForAttachment(Context context, MsiAttachment msiAttachment)
    {
        // The thumbnail part row is inserted first so its generated id can go into the
        // attachment's thumbnail_id.
        MsiAttachmentParts thumbnailPart = buildAndInsertThumbnailWithBasicInformation(context);
        msiAttachment.setThumbnail(thumbnailPart);

        ContentValues cvAttachment = new ContentValues();
        cvAttachment.put("thumbnail_id", thumbnailPart.getAttachmentPartId());

        ContentResolver cr = context.getContentResolver();
        // The attachment is matched by its _id, so msiAttachment must already hold the id of an
        // inserted row.
        cr.update(Messaging.Attachments.CONTENT_URI, cvAttachment, "_id = ?", new String[] { Long.toString(msiAttachment.getAttachmentId()) });
    }

    private static MsiAttachmentParts buildAndInsertThumbnailWithBasicInformation(Context context)
    {
        MsiAttachmentParts thumbnailPart = new MsiAttachmentParts();
        // The new thumbnail gets the current time, which places it first in timestamp DESC
        // queries.
        thumbnailPart.setTimestamp(System.currentTimeMillis());

        // The object is updated before the values are built, so the row gets NOT_DOWNLOADED and
        // the thumbnails directory read back from the object.
        updateAttachmentPartObject(thumbnailPart, AttachmentsFileLocation.getThumbnailsDirectoryForCurrentUser(context, AttachmentsFileLocation.DEFAULT_STORAGE_LOCATION));
        Uri insertedThumbnailUri = context.getContentResolver().insert(Messaging.AttachmentsParts.CONTENT_URI, getContentValuesWithBasicInformation(thumbnailPart));
        thumbnailPart.setAttachmentPartId(Long.parseLong(insertedThumbnailUri.getLastPathSegment()));
        return thumbnailPart;
    }

    /**
     * Builds only status, timestamp and directory; the thumbnail row carries no file name or sha1.
     */
    private static ContentValues getContentValuesWithBasicInformation(MsiAttachmentParts thumbnailPart)
    {
        ContentValues cvThumbnailPart = new ContentValues();
        cvThumbnailPart.put("status", thumbnailPart.getStatus().ordinal());
        cvThumbnailPart.put("timestamp", thumbnailPart.getTimestamp());
        cvThumbnailPart.put("local_directory_path", thumbnailPart.getLocalDirectoryPath());
        return cvThumbnailPart;
    }

    /**
     * The status is fixed to NOT_DOWNLOADED whatever the part object holds, so a freshly inserted
     * part is picked up by getAllNotDownloadedAttachmentParts.
     */
    private static ContentValues prepareContentValuesForAttachmentPart(MsiAttachmentParts attachmentsPart, String fileLocation)
    {

        ContentValues cv = new ContentValues();
        cv.put("file_name", attachmentsPart.getFileName());
        cv.put("sha1", attachmentsPart.getSha1());
        cv.put("status", MsiAttachmentParts.Status.NOT_DOWNLOADED.ordinal());
        cv.put("timestamp", attachmentsPart.getTimestamp());
        cv.put("local_directory_path", fileLocation);
        return cv;
    }

    /**
     * Applies to the object the same directory and NOT_DOWNLOADED status that
     * prepareContentValuesForAttachmentPart writes to the row.
     */
    private static void updateAttachmentPartObject(MsiAttachmentParts attachmentsPart, String fileLocation)
    {
        attachmentsPart.setLocalDirectoryPath(fileLocation);
        attachmentsPart.setStatus(MsiAttachmentParts.Status.NOT_DOWNLOADED);
    }

}
