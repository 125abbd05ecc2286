/*
 * Image attachment created by the makeItem factories from a file path, a path with a separate
 * thumbnail file, or a content Uri. When stored, it picks one of four builder setups depending on
 * whether an image path and a thumbnail path exist. An existing image path is referenced in place,
 * and a missing one means the image file is stored. An existing thumbnail file is referenced by
 * path, and otherwise the creator's bitmap is written as the thumbnail. getThumbnail() falls back
 * to a broken-image icon when no bitmap can be made.
 */
package com.zalvidor.messaging.ui.input.item;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.messaging.msgcommon.FileUtils;
import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorageBuilder;
import com.zalvidor.messaging.msgcommon.attachments.storage.FileStorageBuilder;
import com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator.ImageThumbnailFromFile;
import com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator.ImageThumbnailFromMediaStore;
import com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator.ThumbnailCreator;

public class PhotoFileItem extends AttachmentFileItem {

    /**
     * Stays null unless the constructor taking both paths is used, which decides how the thumbnail
     * is stored.
     */
    protected String thumbnailFilePath = null;

    protected PhotoFileItem(String filePath, ThumbnailCreator creator, Resources res) {
        super(filePath, res, creator);
    }

    protected PhotoFileItem(String filePath, ThumbnailCreator creator, Resources res, long fileId) {
        super(filePath, creator, res, fileId);
    }

    public PhotoFileItem(String attachmentFilePath, String thumbnailFilePath, ThumbnailCreator creator, Resources res) {
        super(attachmentFilePath, res, creator);
        this.thumbnailFilePath = thumbnailFilePath;
    }

    @Override
    public Bitmap getThumbnail() {
        Bitmap rawThumbnail = getRawThumbnail();
        // A missing creator or a failed thumbnail yields the broken-image icon instead of null.
        return rawThumbnail == null ? getBrokenThumbnail() : rawThumbnail;
    }

    @Override
    public String getThumbnailFilePath() {
        return thumbnailFilePath;
    }

    @Override
    protected AttachmentsStorageBuilder getAttachmentsStorableBuilder(final Context context) {
        // A null image path selects the unsaved branch, which writes the attachment file instead
        // of referencing it.
        return getFilePath() == null ? getAttachmentsStorageBuilderForUnsavedAttachment(context)
                : getAttachmentsStorageBuilderForSavedAttachment(context);
    }

    @NonNull
    private AttachmentsStorageBuilder getAttachmentsStorageBuilderForSavedAttachment(Context context) {
        AttachmentsStorageBuilder builder = null;
        // With a thumbnail file on disk, the thumbnail is referenced by path and read from there;
        // otherwise the raw thumbnail bitmap is written as a new file.
        if (getThumbnailFilePath() != null) {
            builder = AttachmentsStorageBuilder.storable(context, getAttachmentType(), AttachmentsStorageBuilder.StoreStrategy.STORE_ATTACHMENT);
            builder.withThumbnailStoreStrategy(AttachmentsStorageBuilder.FileStoreStrategy.ALREADY_STORED);
            builder.withThumbnailStrategy(AttachmentsStorageBuilder.ThumbnailStrategy.GET_THUMBNAIL_FROM_PATH);
            builder.withThumbnailFilePath(getThumbnailFilePath());
        } else {
            builder = AttachmentsStorageBuilder.storable(context, getAttachmentType(), AttachmentsStorageBuilder.StoreStrategy.STORE_THUMBNAIL);
            builder.withThumbnailBitmap(getRawThumbnail());
            builder.withThumbnailStoreStrategy(AttachmentsStorageBuilder.FileStoreStrategy.STORE);
            builder.withThumbnailStrategy(AttachmentsStorageBuilder.ThumbnailStrategy.GET_THUMBNAIL_FROM_DATA_OR_BITMAP);
            // we are saving thumbnail with 0 rotation.
            builder.withRotation(0);
        }
        // Settings shared by both thumbnail cases: the image stays at its path and both parts are
        // saved in the database as NOT_SEND.
        builder.withAttachmentFilePath(getFilePath());
        builder.withAttachmentMimeType(getMimeType());
        builder.withDatabaseStoreStrategy(AttachmentsStorageBuilder.DatabaseStoreStrategy.SAVE_BOTH);
        builder.withAttachmentStoreStrategy(AttachmentsStorageBuilder.FileStoreStrategy.ALREADY_STORED);
        builder.withThumbnailStatus(MsiAttachmentParts.Status.NOT_SEND).withAttachmentStatus(MsiAttachmentParts.Status.NOT_SEND).withTimestamp(System.currentTimeMillis());
        return builder;
    }

    @NonNull
    private AttachmentsStorageBuilder getAttachmentsStorageBuilderForUnsavedAttachment(Context context) {
        AttachmentsStorageBuilder builder = null;
        // Same thumbnail choice as the saved case, but no attachment path is passed and the
        // overall strategy becomes STORE_BOTH when no thumbnail file exists.
        if (getThumbnailFilePath() != null) {
            builder = AttachmentsStorageBuilder.storable(context, getAttachmentType(), AttachmentsStorageBuilder.StoreStrategy.STORE_ATTACHMENT);
            builder.withThumbnailFilePath(getThumbnailFilePath());
            builder.withThumbnailStoreStrategy(AttachmentsStorageBuilder.FileStoreStrategy.ALREADY_STORED);
            builder.withThumbnailStrategy(AttachmentsStorageBuilder.ThumbnailStrategy.GET_THUMBNAIL_FROM_PATH);
        } else {
            builder = AttachmentsStorageBuilder.storable(context, getAttachmentType(), AttachmentsStorageBuilder.StoreStrategy.STORE_BOTH);
            builder.withThumbnailBitmap(getRawThumbnail());
            builder.withThumbnailStoreStrategy(AttachmentsStorageBuilder.FileStoreStrategy.STORE);
            builder.withThumbnailStrategy(AttachmentsStorageBuilder.ThumbnailStrategy.GET_THUMBNAIL_FROM_DATA_OR_BITMAP);
        }
        builder.withAttachmentMimeType(getMimeType());
        builder.withDatabaseStoreStrategy(AttachmentsStorageBuilder.DatabaseStoreStrategy.SAVE_BOTH);
        // Here the attachment file is written (STORE) rather than referenced (ALREADY_STORED).
        builder.withAttachmentStoreStrategy(AttachmentsStorageBuilder.FileStoreStrategy.STORE);
        builder.withThumbnailStatus(MsiAttachmentParts.Status.NOT_SEND).withAttachmentStatus(
                MsiAttachmentParts.Status.NOT_SEND).withTimestamp(System.currentTimeMillis());
        return builder;
    }

    @NonNull
    @Override
    protected FileStorageBuilder.StorableType getAttachmentType() {
        return FileStorageBuilder.StorableType.IMAGE;
    }

    /**
     * Keeps the given imageId as fileId; the other factories leave it at INVALID_FILE_ID.
     */
    public static PhotoFileItem makeItem(String filePath, ThumbnailCreator creator, Resources res, long imageId) {
        return new PhotoFileItem(filePath, creator, res, imageId);
    }

    public static PhotoFileItem makeItem(String filePath, ThumbnailCreator creator, Resources res) {
        return new PhotoFileItem(filePath, creator, res);
    }

    public static PhotoFileItem makeItem(String attachmentFilePath, String thumbnailFilePath, Resources res) {
        // The thumbnail file itself serves as the thumbnail source, so getThumbnail() decodes from
        // that file.
        ThumbnailCreator<String> creator = new ImageThumbnailFromFile(
                thumbnailFilePath);
        return new PhotoFileItem(attachmentFilePath, thumbnailFilePath, creator, res);
    }

    public static PhotoFileItem makeItem(Context ctx, Uri uri) {
        ContentResolver cr = ctx.getContentResolver();
        // Both lookups run before the null check; the image path is looked up with the document id
        // even when that id is null.
        String documentId = FileUtils.getDocumentId(ctx, uri);
        String imagePath = FileUtils.getImageFileNameForDocumentId(ctx, documentId);
        // Returns null when the Uri cannot be resolved to an id and a path, so callers must handle
        // null.
        if (documentId == null || imagePath == null) {
            return null;
        }
        // The document id must be numeric for Long.parseLong; a non-numeric id throws
        // NumberFormatException.
        return new PhotoFileItem(imagePath, new ImageThumbnailFromMediaStore(Long.parseLong(documentId), cr),
                ctx.getResources());
    }
}
