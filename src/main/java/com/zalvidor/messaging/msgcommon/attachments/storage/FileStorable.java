/*
 * Mutable holder for one attachment or thumbnail part, filled by the storage builder and read by
 * background tasks through its accessors. Two getters derive missing values lazily and cache them:
 * the mime type from the file name, and the byte data by compressing the bitmap.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.messaging.msgcommon.BitmapHelper;
import com.zalvidor.messaging.msgcommon.MimeUtils;
import com.zalvidor.messaging.msgcommon.attachments.LocationData;

/**
 * <p>
 * Represents file data that has to be processed in background, either an attachment or a thumbnail.
 * </p>
 */

public class FileStorable {

    private Context mContext;
    private long mId;
    private String mPath;
    private String mMimeType;
    /**
     * Protected so subclasses can supply the bitmap or data directly; getData turns the bitmap
     * into bytes only when no data is set.
     */
    protected Bitmap mBitmap;
    protected byte[] mData;
    private LocationData mLocationData;
    private FileStorageBuilder.StorableType mStorableType;
    private MsiAttachmentParts.Status mStatus;
    private long mTimestamp;
    private String mSha;

    /**
     * Progress counters: the builder copies the total size from the MsiAttachment part, and the
     * processed size is only changed through its setter.
     */
    private long mProcessedSize;
    private long mTotalSize;

    private String mPathToDirectory;

    public FileStorable() {
        super();
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    public void setData(byte[] data) {
        this.mData = data;
    }

    public void setLocationData(LocationData locationData) {
        this.mLocationData = locationData;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public void setStorableType(FileStorageBuilder.StorableType storableType) {
        this.mStorableType = storableType;
    }

    public void setPathToDirectory(String pathToDirectory) {
        this.mPathToDirectory = pathToDirectory;
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    public Context getContext() {
        return mContext;
    }

    public String getMimeType() {
        // An empty or null type is derived from the path and stored, so later calls skip the
        // lookup unless the derived value is itself empty, in which case the lookup repeats on
        // each call.
        if (TextUtils.isEmpty(mMimeType)) {
            mMimeType = MimeUtils.getMimeTypeFromFileName(mPath);
        }
        return mMimeType;
    }

    public FileStorageBuilder.StorableType getStorableType() {
        return mStorableType;
    }

    public long getId() {
        return mId;
    }

    public String getPath() {
        return mPath;
    }

    public String getPathToDirectory() {
        return mPathToDirectory;
    }

    public byte[] getData() {
        // Compresses the bitmap once and caches the bytes; a later setBitmap leaves those cached
        // bytes in place. With neither data nor a bitmap, this returns null.
        if (mData == null && mBitmap != null) {
            mData = BitmapHelper.compressBitmapToByteArrayBestQuality(mBitmap);
        }
        return mData;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public LocationData getLocationData() {
        return mLocationData;
    }

    public void setStatus(MsiAttachmentParts.Status attachmentStatus) {
        this.mStatus = attachmentStatus;
    }

    public MsiAttachmentParts.Status getStatus() {
        return mStatus;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setProcessedSize(long processedSize) {
        this.mProcessedSize = processedSize;
    }

    public long getProcessedSize() {
        return mProcessedSize;
    }

    public void setTotalSize(long totalSize) {
        this.mTotalSize = totalSize;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public void setSha(String sha) {
        this.mSha = sha;
    }

    public String getSha() {
        return mSha;
    }
}
