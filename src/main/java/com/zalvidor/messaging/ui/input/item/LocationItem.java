/*
 * Location attachment holding a thumbnail bitmap and LocationData, with a fixed JSON MIME type and
 * no file paths. Storing writes both the location data and the thumbnail as new files and saves
 * both parts in the database as NOT_SEND.
 */
package com.zalvidor.messaging.ui.input.item;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.messaging.msgcommon.attachments.LocationData;
import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorageBuilder;
import com.zalvidor.messaging.msgcommon.attachments.storage.FileStorageBuilder;

public class LocationItem extends AttachmentAbstractItem {
    private Bitmap mThumbnail;

    /**
     * Changed in place by setAddress(); the builder receives this same reference whenever store()
     * runs.
     */
    private LocationData mLocation;

    private static final String LOCATION_MIME_TYPE = "application/json";

    public LocationItem(Bitmap thumbnail, LocationData location) {
        mThumbnail = thumbnail;
        mLocation = location;
    }

    public LocationData getLocationData() {
        return mLocation;
    }

    public void setAddress(String address) {
        // mLocation must be non-null, since it is dereferenced without a check.
        mLocation.setAddress(address);
    }

    @Override
    protected AttachmentsStorageBuilder getAttachmentsStorableBuilder(final Context context) {
        // Unlike the file items, nothing exists on disk yet, so both the attachment and the
        // thumbnail use FileStoreStrategy.STORE and are written from the location data and the
        // bitmap.
        AttachmentsStorageBuilder attachmentsStorageBuilder = AttachmentsStorageBuilder.storable(context, FileStorageBuilder.StorableType.LOCATION, AttachmentsStorageBuilder.StoreStrategy.STORE_BOTH);
        attachmentsStorageBuilder.withAttachmentLocationData(mLocation);
        attachmentsStorageBuilder.withAttachmentMimeType(getMimeType());
        // The bitmap passed to the constructor is used as is and may be null.
        attachmentsStorageBuilder.withThumbnailBitmap(getThumbnail());
        attachmentsStorageBuilder.withThumbnailStrategy(AttachmentsStorageBuilder.ThumbnailStrategy.GET_THUMBNAIL_FROM_DATA_OR_BITMAP);
        attachmentsStorageBuilder.withDatabaseStoreStrategy(AttachmentsStorageBuilder.DatabaseStoreStrategy.SAVE_BOTH);
        attachmentsStorageBuilder.withAttachmentStoreStrategy(AttachmentsStorageBuilder.FileStoreStrategy.STORE);
        attachmentsStorageBuilder.withThumbnailStoreStrategy(AttachmentsStorageBuilder.FileStoreStrategy.STORE).withThumbnailStatus(MsiAttachmentParts.Status.NOT_SEND).withAttachmentStatus(MsiAttachmentParts.Status.NOT_SEND).withTimestamp(System.currentTimeMillis());
        return attachmentsStorageBuilder;
    }

    @Override
    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    @Override
    public String getMimeType() {
        return LOCATION_MIME_TYPE;
    }

    @Override
    public String getFilePath() {
        // No path exists, so two LocationItems compare only by identity.
        return null;
    }

    @Override
    public String getThumbnailFilePath() {
        return null;
    }
}
