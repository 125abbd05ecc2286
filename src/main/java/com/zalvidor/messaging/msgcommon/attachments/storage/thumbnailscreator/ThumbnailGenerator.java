package com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator;

import android.content.Context;

import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorageBuilder;
import com.zalvidor.messaging.msgcommon.attachments.storage.FileStorageBuilder;

public class ThumbnailGenerator {

    private ThumbnailGenerator() {
    }

    public static void generateThumbnail(Context context, MsiAttachment attachment) {

        AttachmentsStorageBuilder attachmentStorageBuilder = null;

        // Only IMAGE and VIDEO get a builder; any other classification leaves it null, so nothing
        // is generated.
        switch (FileStorageBuilder.StorableType.getFromMimeType(
                attachment.getAttachment().getMimeType(), attachment.getAttachment()
                        .getLocalPath())) {
            case IMAGE:
                attachmentStorageBuilder = getImageThumbnailBuilder(context);
                break;
            case VIDEO:
                attachmentStorageBuilder = getVideoThumbnailBuilder(context);
                break;
        }

        if (attachmentStorageBuilder != null) {
            attachmentStorageBuilder
                    .withThumbnailStrategy(AttachmentsStorageBuilder.ThumbnailStrategy.CREATE_THUMBNAIL_FROM_ATTACHMENT);
            attachmentStorageBuilder
                    .withThumbnailStoreStrategy(AttachmentsStorageBuilder.FileStoreStrategy.STORE);
            // The thumbnail is built from the attachment's local file, matching the
            // CREATE_THUMBNAIL_FROM_ATTACHMENT strategy set above.
            attachmentStorageBuilder.withAttachmentFilePath(attachment.getAttachment()
                    .getLocalPath());
            attachmentStorageBuilder
                    .withDatabaseStoreStrategy(AttachmentsStorageBuilder.DatabaseStoreStrategy.UPDATE_THUMBNAIL);
            attachmentStorageBuilder.withMsiAttachment(attachment);
            attachmentStorageBuilder.withThumbnailStatus(MsiAttachmentParts.Status.AUTO_GENERATED);
            attachmentStorageBuilder.build().execute();

        }
    }

    /**
     * Returns true only for image or video parts; a null part, or any other type, gives false.
     */
    public static boolean isThumbnailAttachment(MsiAttachmentParts attachmentPart) {
        boolean isTypeMatchingGenerationConditions = false;
        if (attachmentPart != null) {
            switch (FileStorageBuilder.StorableType.getFromMimeType(
                    attachmentPart.getMimeType(), attachmentPart.getLocalPath())) {
                // IMAGE falls through to VIDEO so both share one assignment.
                case IMAGE:
                case VIDEO:
                    isTypeMatchingGenerationConditions = true;
            }
        }
        return isTypeMatchingGenerationConditions;
    }

    /**
     * The two builder helpers differ only in the storable type; both select STORE_THUMBNAIL.
     */
    private static AttachmentsStorageBuilder getImageThumbnailBuilder(Context context) {
        return AttachmentsStorageBuilder.storable(context, FileStorageBuilder.StorableType.IMAGE,
                AttachmentsStorageBuilder.StoreStrategy.STORE_THUMBNAIL);
    }

    private static AttachmentsStorageBuilder getVideoThumbnailBuilder(Context context) {
        return AttachmentsStorageBuilder.storable(context, FileStorageBuilder.StorableType.VIDEO,
                AttachmentsStorageBuilder.StoreStrategy.STORE_THUMBNAIL);
    }

}
