/*
 * Base for attachments backed by a file path. The MIME type is derived once from the path, and
 * thumbnails come from an optional ThumbnailCreator. The storage builder references the existing
 * file in place and writes only a thumbnail file, saving both parts in the database as NOT_SEND.
 * Subclasses supply the storable type and the thumbnail accessors. Equality and hashing depend
 * only on the file path, so an item can equal an AttachmentMsiItem whose attachment has the same
 * local path.
 */
package com.zalvidor.messaging.ui.input.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.MimeUtils;
import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorageBuilder;
import com.zalvidor.messaging.msgcommon.attachments.storage.FileStorageBuilder;
import com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator.ThumbnailCreator;

/**
 * This class is abstract class of all File-based Items.
 */
public abstract  class AttachmentFileItem extends AttachmentAbstractItem {
    private  String mFilePath;
    protected String mAttachmentMimeType;
    private Resources mResources;
    protected ThumbnailCreator mCreator;
    /**
     * Stays INVALID_FILE_ID (-1) unless the four-argument constructor supplies an id.
     */
    protected long fileId = INVALID_FILE_ID;

    public static final long INVALID_FILE_ID = -1;

    protected AttachmentFileItem(String filePath, Resources res, ThumbnailCreator creator) {
        mFilePath = filePath;
        mResources = res;
        mCreator = creator;
        // getFilePath() already returns the mFilePath set above, so the MIME type is computed once
        // from the path and never refreshed.
        mAttachmentMimeType = MimeUtils.getMimeTypeFromFileName(getFilePath());
    }

    protected AttachmentFileItem(String filePath, ThumbnailCreator creator, Resources res, long fileId) {
        // Takes creator before res, the reverse of the three-argument constructor, then overwrites
        // the default fileId.
        this(filePath, res, creator);
        this.fileId = fileId;
    }

    @Override
    public String getFilePath() {
        return mFilePath;
    }

    public long getFileId() {
        return fileId;
    }

    protected Bitmap getBrokenThumbnail() {
        // Fallback icon decoded from resources, so mResources must be non-null when a subclass
        // uses it.
        return BitmapFactory.decodeResource(mResources, R.drawable.ic_gallery_full);
    }

    protected Resources getResources() {
        return mResources;
    }

    @Override
    public String getMimeType() {
        return mAttachmentMimeType;
    }

    @NonNull
    protected abstract FileStorageBuilder.StorableType getAttachmentType();

    @Override
    @NonNull
    protected AttachmentsStorageBuilder getAttachmentsStorableBuilder(final Context context) {
        // STORE_BOTH with an ALREADY_STORED attachment and a STORE thumbnail: the attachment is
        // referenced at its path while the thumbnail bitmap is written out.
        AttachmentsStorageBuilder attachmentsStorageBuilder = AttachmentsStorageBuilder.storable(context, getAttachmentType(), AttachmentsStorageBuilder.StoreStrategy.STORE_BOTH);
        attachmentsStorageBuilder.withAttachmentFilePath(getFilePath());
        attachmentsStorageBuilder.withAttachmentMimeType(getMimeType());
        // getRawThumbnail() returns null when no creator was given.
        attachmentsStorageBuilder.withThumbnailBitmap(getRawThumbnail());
        attachmentsStorageBuilder.withDatabaseStoreStrategy(AttachmentsStorageBuilder.DatabaseStoreStrategy.SAVE_BOTH);
        attachmentsStorageBuilder.withAttachmentStoreStrategy(AttachmentsStorageBuilder.FileStoreStrategy.ALREADY_STORED);
        attachmentsStorageBuilder.withThumbnailStoreStrategy(AttachmentsStorageBuilder.FileStoreStrategy.STORE);
        attachmentsStorageBuilder.withThumbnailStrategy(AttachmentsStorageBuilder.ThumbnailStrategy.GET_THUMBNAIL_FROM_DATA_OR_BITMAP)
                .withThumbnailStatus(MsiAttachmentParts.Status.NOT_SEND).withAttachmentStatus(MsiAttachmentParts.Status.NOT_SEND).withTimestamp(System.currentTimeMillis());
        return attachmentsStorageBuilder;
    }

    protected Bitmap getRawThumbnail() {
        // Each call asks the creator for a new bitmap; nothing is cached here.
        return mCreator == null ? null : mCreator.createBitmapThumbnail();
    }

    @Override
    public boolean equals(Object thatObject) {
        String filePathFromThatObj = null;
        if (thatObject instanceof AttachmentFileItem) {
            // The path is read straight from the field; for an AttachmentMsiItem the attachment's
            // local path is used, and any other type gives null, so only the same instance can
            // match.
            filePathFromThatObj = ((AttachmentFileItem) thatObject).mFilePath;
        } else if (thatObject instanceof AttachmentMsiItem) {
            filePathFromThatObj = ((AttachmentMsiItem) thatObject).getMsiAttachment().getAttachment().getLocalPath();
        }
        return FileAttachmentItemEqualUtils.areEqual(this, thatObject, getFilePath(), filePathFromThatObj);
    }

    @Override
    public int hashCode() {
        // Uses the same path as equals, so equal paths give equal hashes; a null path hashes to 0.
        return FileAttachmentItemEqualUtils.getPathHashCode(this, mFilePath);
    }
}
