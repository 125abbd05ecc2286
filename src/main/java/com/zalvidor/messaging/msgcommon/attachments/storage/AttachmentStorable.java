/*
 * Holds the shared inputs for storing attachments: three FileStorable slots for a plain file, the
 * attachment and its thumbnail, plus the Context and storage location. The Context and storage
 * location stay null until they are set.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage;

import android.content.Context;

import com.zalvidor.messaging.msgcommon.attachments.storage.filestorage.AttachmentsFileLocation;

/**
 * Class in which constructs FileStorable objects constructed for attachments storing process
 */
public class AttachmentStorable {
    private FileStorable mFileStorable = new FileStorable();
    /**
     * The only replaceable slot; setAttachmentStorable can swap in a subclass such as
     * AttachmentPhotoFileStorable.
     */
    private FileStorable mAttachmentStorable = new FileStorable();
    /**
     * The thumbnail slot starts as a ThumbnailFileStorable and has no setter.
     */
    private FileStorable mThumbnailStorable = new ThumbnailFileStorable();
    private Context mContext;
    private AttachmentsFileLocation.StorageLocation mStorageLocation;

    public FileStorable getFileStorable() {
        return mFileStorable;
    }

    public FileStorable getAttachmentStorable() {
        return mAttachmentStorable;
    }

    public void setAttachmentStorable(FileStorable fileStorable) {
        mAttachmentStorable = fileStorable;
    }

    public FileStorable getThumbnailStorable() {
        return mThumbnailStorable;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setStorageLocation(AttachmentsFileLocation.StorageLocation storageLocation) {
        mStorageLocation = storageLocation;
    }

    public Context getContext() {
        return mContext;
    }

    public AttachmentsFileLocation.StorageLocation getStorageLocation() {
        return mStorageLocation;
    }

}
