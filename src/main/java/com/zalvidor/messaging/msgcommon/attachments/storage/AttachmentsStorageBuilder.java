/*
 * Collects attachment and thumbnail inputs through chained setters, then build() turns them into
 * an AttachmentStorableTasksManager. The manager's storable carries those inputs, and its queue
 * holds the file and database tasks the inputs call for. build() fills the storable first, then
 * queues attachment file tasks, then thumbnail tasks, then database tasks, so file writing and
 * thumbnail creation sit ahead of any database save or update in the queue. StoreStrategy, the two
 * FileStoreStrategy values, ThumbnailStrategy and DatabaseStoreStrategy decide which tasks are
 * queued. When a required input is missing, build() throws IllegalArgumentException or
 * IllegalStateException instead of returning a manager.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts.Status;
import com.zalvidor.messaging.msgcommon.MimeUtils;
import com.zalvidor.messaging.msgcommon.attachments.LocationData;
import com.zalvidor.messaging.msgcommon.attachments.storage.FileStorageBuilder.StorableType;
import com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage.SaveAttachmentInDatabaseTask;
import com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage.SavePairInDatabaseTask;
import com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage.SaveThumbnailInDatabaseTask;
import com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage.UpdateAttachmentInDatabaseTask;
import com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage.UpdateThumbnailInDatabaseTask;
import com.zalvidor.messaging.msgcommon.attachments.storage.filestorage.AttachmentsFileLocation;
import com.zalvidor.messaging.msgcommon.attachments.storage.filestorage.AttachmentsFileLocation.StorageLocation;
import com.zalvidor.messaging.msgcommon.attachments.storage.filestorage.StoreAttachmentFileDataTask;
import com.zalvidor.messaging.msgcommon.attachments.storage.filestorage.StoreFileDataTask;
import com.zalvidor.messaging.msgcommon.attachments.storage.filestorage.StoreImageAttachmentFileDataTask;
import com.zalvidor.messaging.msgcommon.attachments.storage.filestorage.StoreLocationFileDataTask;
import com.zalvidor.messaging.msgcommon.attachments.storage.filestorage.StoreThumbnailFileDataTask;
import com.zalvidor.messaging.msgcommon.attachments.storage.thumbnailscreator.CreateByteArrayThumbnailTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Builder that must be used first to process all information, then construct other tasks that are also processed in
 * background
 * </p>
 * <p>
 * Default values:
 * <ul>
 * <li>attachmentStoreStrategy: FileStoreStrategy.ALREADY_STORED</li>
 * <li>thumbnailStoreStrategy: FileStoreStrategy.ALREADY_STORED</li>
 * <li>StorageLocation: AttachmentsFileLocation.DEFAULT_STORAGE_LOCATION</li>
 * <li>Timestamp: -1 if not provided</li>
 * </ul>
 * </p>
 * <p>
 * Required values:
 * <ul>
 * <li>attachment path (if the attachment is stored and its strategy is ALREADY_STORED)</li>
 * <li>attachment data with path, or location data (if the attachment strategy is STORE)</li>
 * <li>thumbnail path (if the thumbnail is stored and its strategy is ALREADY_STORED)</li>
 * <li>thumbnail strategy (if the thumbnail strategy is STORE)</li>
 * <li>msiAttachment (in case of updating in database)</li>
 * <li>attachment status (if the database strategy saves or updates the attachment)</li>
 * <li>thumbnail status (if the database strategy saves or updates the thumbnail)</li>
 * </ul>
 * </p>
 * <p>
 * Strategies:</br> CREATE_THUMBNAIL_FROM_ATTACHMENT:</br>
 * Strategy used when you want to create thumbnail from attachment byte array or file path</br> </br>
 * GET_THUMBNAIL_FROM_DATA_OR_BITMAP:</br>
 * Strategy used when your thumbnail is array of byte or bitmap.</br> </br>
 * GET_THUMBNAIL_FROM_PATH:</br>
 * Strategy used when you need to create thumbnail from precreated file</br></br>
 * For more information: </br>
 * {@link ThumbnailStrategy} </br> {@link FileStoreStrategy} </br> {@link DatabaseStoreStrategy}</br>
 * {@link StoreStrategy}</br> {@link SaveThumbnailInDatabaseTask}</br> {@link SaveAttachmentInDatabaseTask}</br>
 * {@link SavePairInDatabaseTask}</br> {@link StoreThumbnailFileDataTask}</br> {@link StoreAttachmentFileDataTask}
 * </p>
 */

public class AttachmentsStorageBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(AttachmentsStorageBuilder.class);

    private Context mContext;

    /**
     * Raw inputs are copied unchanged onto the storable in initAttachmentStorable; the builder
     * itself only tests them for null to choose and validate tasks.
     */
    private byte[] mAttachmentData;
    private byte[] mThumbnailData;
    private LocationData mAttachmentLocationData;
    private Bitmap mThumbnailBitmap;
    private String mAttachmentMimeType;
    private String mThumbnailMimeType;
    private String mAttachmentFilePath;
    private String mThumbnailFilePath;
    private ThumbnailStrategy mThumbnailStrategy;
    private MsiAttachmentParts.Status mAttachmentStatus;
    private MsiAttachmentParts.Status mThumbnailStatus;
    private StorableType mAttachmentStorableType;
    /**
     * Decides whether the attachment, the thumbnail or both go through file validation and file
     * tasks in build(); when it is null neither does, yet database tasks are still queued.
     */
    private StoreStrategy mStoreStrategy;

    /**
     * Both default to ALREADY_STORED, so without the store-strategy setters build() only demands
     * an existing path and queues no file-writing task for that part.
     */
    private FileStoreStrategy mAttachmentStoreStrategy = FileStoreStrategy.ALREADY_STORED;
    private FileStoreStrategy mThumbnailStoreStrategy = FileStoreStrategy.ALREADY_STORED;

    /**
     * Handed only to the AttachmentStorable; the file paths this class generates itself are built
     * with SILVER_PUBLIC.
     */
    private StorageLocation mStorageLocation = AttachmentsFileLocation.DEFAULT_STORAGE_LOCATION;

    /**
     * -1 marks a timestamp that was never provided; the same value is copied to both the
     * attachment and the thumbnail storable.
     */
    private long mTimestamp = -1;

    /**
     * Source of the part ids and total sizes copied onto the storables; the UPDATE_ database
     * strategies require it.
     */
    private MsiAttachment mMsiAttachment;

    /**
     * When null, saveInDatabase matches no branch and no database task is queued.
     */
    private DatabaseStoreStrategy mDatabaseStoreStrategy;
    /**
     * Passed to the manager before any task is queued; it may be null.
     */
    private AttachmentsStorableCallback mCallback;

    /**
     * Passed to the image attachment and thumbnail store tasks; it stays zero unless withRotation
     * is called.
     */
    private int mRotationDegrees = 0;

    /**
     * Consulted only when the thumbnail file strategy is STORE; only
     * CREATE_THUMBNAIL_FROM_ATTACHMENT changes the queue, by adding a creation task, while the
     * other two values rely on thumbnail data, bitmap or path already given.
     */
    public enum ThumbnailStrategy {
        CREATE_THUMBNAIL_FROM_ATTACHMENT, // use attachment data
        GET_THUMBNAIL_FROM_DATA_OR_BITMAP, // use thumbnail data
        GET_THUMBNAIL_FROM_PATH, // use thumbnail path
    }

    public enum FileStoreStrategy {
        STORE, // attachment/thumbnail store in file
        ALREADY_STORED, // attachment/thumbnail doesn't have to be stored, just remember paths to files
    }

    /**
     * UPDATE_BOTH queues the attachment update and then the thumbnail update; every value needs
     * the matching part status, and the UPDATE_ values also need an MsiAttachment.
     */
    public enum DatabaseStoreStrategy {
        SAVE_BOTH, // saves thumbnail and attachment data
        SAVE_ATTACHMENT, // saves only attachment data
        SAVE_THUMBNAIL, // saves only thumbnail data
        UPDATE_BOTH, // updates attachment and thumbnail data
        UPDATE_ATTACHMENT, // updates only attachment data
        UPDATE_THUMBNAIL, // updates only thumbnail data
    }

    public enum StoreStrategy {
        STORE_ATTACHMENT, // attachment will be stored
        STORE_THUMBNAIL, // thumbnail will be stored
        STORE_BOTH; // will be stored attachment and thumbnail
    }

    /**
     * This static method must be first called to set context, StorableType and StoreStrategy
     */
    public static AttachmentsStorageBuilder storable(Context context, StorableType storableType, StoreStrategy storeStrategy) {
        return new AttachmentsStorageBuilder(context, storableType, storeStrategy);
    }

    private AttachmentsStorageBuilder(Context context, StorableType storableType, StoreStrategy storeStrategy) {
        mContext = context;
        mAttachmentStorableType = storableType;
        mStoreStrategy = storeStrategy;
    }

    public AttachmentsStorageBuilder withAttachmentData(byte[] attachmentData) {
        mAttachmentData = attachmentData;
        return this;
    }

    public AttachmentsStorageBuilder withAttachmentLocationData(LocationData attachmentData) {
        mAttachmentLocationData = attachmentData;
        return this;
    }

    public AttachmentsStorageBuilder withAttachmentFilePath(String attachmentPath) {
        mAttachmentFilePath = attachmentPath;
        return this;
    }

    public AttachmentsStorageBuilder withThumbnailData(byte[] thumbnailData) {
        mThumbnailData = thumbnailData;
        return this;
    }

    public AttachmentsStorageBuilder withThumbnailBitmap(Bitmap thumbnailBitmap) {
        mThumbnailBitmap = thumbnailBitmap;
        return this;
    }

    public AttachmentsStorageBuilder withThumbnailFilePath(String thumbnailPath) {
        mThumbnailFilePath = thumbnailPath;
        return this;
    }

    public AttachmentsStorageBuilder withAttachmentMimeType(String attachmentMimeType) {
        mAttachmentMimeType = attachmentMimeType;
        return this;
    }

    public AttachmentsStorageBuilder withThumbnailMimeType(String thumbnailMimeType) {
        mThumbnailMimeType = thumbnailMimeType;
        return this;
    }

    public AttachmentsStorageBuilder withCallback(AttachmentsStorableCallback callback) {
        mCallback = callback;
        return this;
    }

    public AttachmentsStorageBuilder withLocation(StorageLocation storageLocation) {
        mStorageLocation = storageLocation;
        return this;
    }

    public AttachmentsStorageBuilder withThumbnailStrategy(ThumbnailStrategy thumbnailStrategy) {
        mThumbnailStrategy = thumbnailStrategy;
        return this;
    }

    public AttachmentsStorageBuilder withThumbnailStoreStrategy(FileStoreStrategy thumbnailStoreStrategy) {
        mThumbnailStoreStrategy = thumbnailStoreStrategy;
        return this;
    }

    public AttachmentsStorageBuilder withAttachmentStoreStrategy(FileStoreStrategy attachmentStoreStrategy) {
        mAttachmentStoreStrategy = attachmentStoreStrategy;
        return this;
    }

    public AttachmentsStorageBuilder withDatabaseStoreStrategy(DatabaseStoreStrategy databaseStoreStrategy) {
        mDatabaseStoreStrategy = databaseStoreStrategy;
        return this;
    }

    public AttachmentsStorageBuilder withMsiAttachment(MsiAttachment msiAttachment) {
        mMsiAttachment = msiAttachment;
        return this;
    }

    public AttachmentsStorageBuilder withAttachmentStatus(Status attachmentStatus) {
        mAttachmentStatus = attachmentStatus;
        return this;
    }

    public AttachmentsStorageBuilder withThumbnailStatus(Status thumbnailStatus) {
        mThumbnailStatus = thumbnailStatus;
        return this;
    }

    public AttachmentsStorageBuilder withTimestamp(long timestamp) {
        mTimestamp = timestamp;
        return this;
    }

    public AttachmentsStorageBuilder withRotation(int rotationDegrees) {
        mRotationDegrees = rotationDegrees;
        return this;
    }

    /**
     * Builds the tasks manager with the queued file and database tasks.
     *
     * @return tasks manager holding the attachment storable and its tasks
     */
    public AttachmentStorableTasksManager build() {
        LOGGER.info("Build task manager");

        AttachmentStorableTasksManager attachmentStorableTasksManager = new AttachmentStorableTasksManager();
        // The storable is filled before any validation; the later steps only check inputs and
        // queue tasks, and many of those tasks are constructed with no data of their own.
        attachmentStorableTasksManager.setCallback(mCallback);
        initAttachmentStorable(attachmentStorableTasksManager);
        // The call order here fixes the queue order: attachment file task, thumbnail creation and
        // storing, then database tasks.
        storeAttachment(attachmentStorableTasksManager);
        createAndStoreThumbnail(attachmentStorableTasksManager);
        saveInDatabase(attachmentStorableTasksManager);
        return attachmentStorableTasksManager;

    }

    /**
     * Copies every builder input onto the manager's storable. A new AttachmentPhotoFileStorable
     * replaces the attachment part, while the thumbnail part is the one the storable already
     * holds.
     */
    private void initAttachmentStorable(AttachmentStorableTasksManager attachmentStorableTasksManager) {
        AttachmentStorable attachmentStorable = attachmentStorableTasksManager.getAttachmentStorable();
        FileStorable attachment = new AttachmentPhotoFileStorable();
        attachmentStorable.setAttachmentStorable(attachment);
        FileStorable thumbnail = attachmentStorable.getThumbnailStorable();

        attachment.setMimeType(mAttachmentMimeType);
        thumbnail.setPath(mThumbnailFilePath);
        attachment.setPath(mAttachmentFilePath);
        thumbnail.setMimeType(mThumbnailMimeType);
        thumbnail.setData(mThumbnailData);
        attachment.setData(mAttachmentData);
        attachment.setLocationData(mAttachmentLocationData);
        // The thumbnail receives the attachment's location data too, because there is no separate
        // thumbnail location input.
        thumbnail.setLocationData(mAttachmentLocationData);
        attachment.setStorableType(mAttachmentStorableType);
        thumbnail.setBitmap(mThumbnailBitmap);
        attachment.setStatus(mAttachmentStatus);
        thumbnail.setStatus(mThumbnailStatus);
        attachment.setContext(mContext);
        thumbnail.setContext(mContext);
        thumbnail.setTimestamp(mTimestamp);
        attachment.setTimestamp(mTimestamp);

        // The MsiAttachment is optional here; ids and total sizes are copied only from the parts
        // it actually holds, and an absent part leaves that storable's values unset.
        if (mMsiAttachment != null) {
            if (mMsiAttachment.getThumbnail() != null) {
                thumbnail.setId(mMsiAttachment.getThumbnail().getAttachmentPartId());
                thumbnail.setTotalSize(mMsiAttachment.getThumbnail().getSize());
            }
            if (mMsiAttachment.getAttachment() != null) {
                attachment.setId(mMsiAttachment.getAttachment().getAttachmentPartId());
                attachment.setTotalSize(mMsiAttachment.getAttachment().getSize());
            }
        }

        attachmentStorable.setContext(mContext);
        attachmentStorable.setStorageLocation(mStorageLocation);
    }

    /**
     * For the attachment part, ALREADY_STORED queues nothing and only requires a path. STORE
     * checks raw bytes before location data, so when both are given only the bytes get a file
     * task.
     */
    private void storeAttachment(AttachmentStorableTasksManager attachmentStorableTasksManager) {
        if (mStoreStrategy == StoreStrategy.STORE_ATTACHMENT || mStoreStrategy == StoreStrategy.STORE_BOTH) {
            if (mAttachmentStoreStrategy == FileStoreStrategy.ALREADY_STORED) {
                if (mAttachmentFilePath == null) {
                    throw new IllegalArgumentException("Attachment path cannot be null");
                }
            } else if (mAttachmentStoreStrategy == FileStoreStrategy.STORE) {
                if (mAttachmentData != null) {
                    // Raw bytes need a path, because the image and untyped branches of
                    // storeAttachmentInDefinedPath write to it.
                    if (mAttachmentFilePath == null)
                        throw new IllegalStateException("You must specify mimeType or path for raw data!");

                    storeAttachmentInDefinedPath(attachmentStorableTasksManager);
                } else if (mAttachmentLocationData != null) {
                    // Reached only when STORE was chosen and no raw bytes were given but location
                    // data was.
                    StoreLocationFileDataTask saveLocationFileDataTask = new StoreLocationFileDataTask(
                            null);
                    attachmentStorableTasksManager.addTaskToQueue(saveLocationFileDataTask);
                } else {
                    throw new IllegalArgumentException("Attachment data cannot be null");
                }

            }
        }

    }

    /**
     * Picks the file task for raw attachment bytes by mime type. If MimeUtils classes the type as
     * an image, an image task writes to the given path with the rotation, so rotation 90 reaches
     * that task as 90. Any other type gets a plain attachment task at a freshly created
     * SILVER_PUBLIC path derived from the mime type instead of the given path. With no mime type,
     * a plain task writes to the given path.
     */
    private void storeAttachmentInDefinedPath(AttachmentStorableTasksManager mAttachmentStorableTasksManager) {
        if (mAttachmentMimeType != null) {
            if (MimeUtils.isMimeTypeImage(mAttachmentMimeType)) {
                StoreImageAttachmentFileDataTask saveAttachmentDataTask = new StoreImageAttachmentFileDataTask(
                        mAttachmentFilePath, mRotationDegrees);
                mAttachmentStorableTasksManager.addTaskToQueue(saveAttachmentDataTask);
            } else {
                StoreFileDataTask saveAttachmentDataTask = new StoreAttachmentFileDataTask(
                        AttachmentsFileLocation.createAttachmentFilePath(mContext,
                                StorageLocation.SILVER_PUBLIC, mAttachmentMimeType));
                mAttachmentStorableTasksManager.addTaskToQueue(saveAttachmentDataTask);
            }
        } else {
            StoreFileDataTask saveAttachmentDataTask = new StoreAttachmentFileDataTask(
                    mAttachmentFilePath);
            mAttachmentStorableTasksManager.addTaskToQueue(saveAttachmentDataTask);
        }
    }

    /**
     * Queues thumbnail tasks when the store strategy covers the thumbnail. Example: STORE_BOTH
     * with thumbnail STORE, CREATE_THUMBNAIL_FROM_ATTACHMENT, attachment bytes set and no
     * thumbnail path queues a creation task and then a store task aimed at a new SILVER_PUBLIC
     * "image/jpeg" path.
     */
    private void createAndStoreThumbnail(AttachmentStorableTasksManager attachmentStorableTasksManager) {
        if (mStoreStrategy == StoreStrategy.STORE_THUMBNAIL || mStoreStrategy == StoreStrategy.STORE_BOTH) {
            if (mThumbnailStoreStrategy == FileStoreStrategy.ALREADY_STORED) {
                if (mThumbnailFilePath == null) {
                    throw new IllegalArgumentException("Thumbnail path cannot be null");
                }
            } else if (mThumbnailStoreStrategy == FileStoreStrategy.STORE) {
                // With STORE, a thumbnail strategy is mandatory even when thumbnail data or a path
                // would be enough on its own.
                if (mThumbnailStrategy == null) {
                        throw new IllegalArgumentException(
                                "If you want to store thumbnail you have to choose thumbnail strategy");
                }
                // Creation is skipped silently when the attachment has neither bytes nor a path;
                // the store task below is queued either way.
                if (mThumbnailStrategy == ThumbnailStrategy.CREATE_THUMBNAIL_FROM_ATTACHMENT
                        && (mAttachmentData != null || mAttachmentFilePath != null)) {
                    CreateByteArrayThumbnailTask createByteArrayThumbnailTask = new CreateByteArrayThumbnailTask();
                    attachmentStorableTasksManager.addTaskToQueue(createByteArrayThumbnailTask);
                }

                // A given thumbnail path is the write target; otherwise a new JPEG path is
                // generated, whatever the thumbnail mime type says.
                if (mThumbnailFilePath != null) {
                    StoreFileDataTask storeFileDataTask = new StoreThumbnailFileDataTask(
                            mThumbnailFilePath, mRotationDegrees);
                    attachmentStorableTasksManager.addTaskToQueue(storeFileDataTask);
                } else {
                    StoreFileDataTask storeFileDataTask = new StoreThumbnailFileDataTask(
                            AttachmentsFileLocation
                                    .createThumbnailsFilePath(mContext, StorageLocation.SILVER_PUBLIC,
                                            "image/jpeg"), mRotationDegrees);
                    attachmentStorableTasksManager.addTaskToQueue(storeFileDataTask);
                }
            }
        }
    }

    /**
     * Based on the database store strategy it adds the matching database task to the queue
     *
     * @param attachmentStorableTasksManager tasks manager for attachment storable
     */
    private void saveInDatabase(AttachmentStorableTasksManager attachmentStorableTasksManager) {
        // Example: UPDATE_BOTH fails the three SAVE_ tests, enters this chain's last branch to
        // queue the attachment update, and then also matches the separate if below, which queues
        // the thumbnail update after it.
        if (mDatabaseStoreStrategy == DatabaseStoreStrategy.SAVE_BOTH) {
            // The checks run before anything is queued, so a missing status aborts build() with no
            // database task added for this strategy.
            checkThumbnailStatus();
            checkAttachmentStatus();
            SavePairInDatabaseTask savePairInDatabaseTask = new SavePairInDatabaseTask();
            attachmentStorableTasksManager.addTaskToQueue(savePairInDatabaseTask);
        } else if (mDatabaseStoreStrategy == DatabaseStoreStrategy.SAVE_THUMBNAIL) {
            checkThumbnailStatus();
            SaveThumbnailInDatabaseTask saveThumbnailInDatabaseTask = new SaveThumbnailInDatabaseTask();
            attachmentStorableTasksManager.addTaskToQueue(saveThumbnailInDatabaseTask);
        } else if (mDatabaseStoreStrategy == DatabaseStoreStrategy.SAVE_ATTACHMENT) {
            checkAttachmentStatus();
            SaveAttachmentInDatabaseTask saveAttachmentInDatabaseTask = new SaveAttachmentInDatabaseTask();
            attachmentStorableTasksManager.addTaskToQueue(saveAttachmentInDatabaseTask);
        } else if (mDatabaseStoreStrategy == DatabaseStoreStrategy.UPDATE_ATTACHMENT
                || mDatabaseStoreStrategy == DatabaseStoreStrategy.UPDATE_BOTH) {
            checkMsiAttachment();
            checkAttachmentStatus();
            UpdateAttachmentInDatabaseTask updateAttachmentInDatabaseTask = new UpdateAttachmentInDatabaseTask();
            attachmentStorableTasksManager.addTaskToQueue(updateAttachmentInDatabaseTask);
        }
        // This is a separate if rather than another else-if, so UPDATE_BOTH reaches it after the
        // attachment branch; for UPDATE_BOTH the MsiAttachment check simply runs a second time.
        if (mDatabaseStoreStrategy == DatabaseStoreStrategy.UPDATE_THUMBNAIL
                || mDatabaseStoreStrategy == DatabaseStoreStrategy.UPDATE_BOTH) {
            checkMsiAttachment();
            checkThumbnailStatus();
            UpdateThumbnailInDatabaseTask updateAttachmentInDatabaseTask = new UpdateThumbnailInDatabaseTask();
            attachmentStorableTasksManager.addTaskToQueue(updateAttachmentInDatabaseTask);
        }
    }

    /**
     * These three checks throw IllegalArgumentException, so a misconfigured builder fails inside
     * build() before the manager is returned.
     */
    private void checkMsiAttachment() {
        if (mMsiAttachment == null) {
            throw new IllegalArgumentException("MsiAttachment must be set.");
        }
    }

    private void checkThumbnailStatus() {
        if (mThumbnailStatus == null) {
            throw new IllegalArgumentException("Thumbnail status must be set");
        }
    }

    private void checkAttachmentStatus() {
        if (mAttachmentStatus == null) {
            throw new IllegalArgumentException("Attachment status must be set");
        }
    }

}
