/*
 * Models one attachment part of a message: its on-device location, size and progress, type, hash,
 * duration and transfer status. Instances are filled either from a database row by getFromCursor,
 * which copies only the columns the cursor has, or from a Parcel by readFromParcel, whose read
 * order mirrors writeToParcel field for field. The Status enum is stored by ordinal both in the
 * parcel and in the "status" column, so the order of its constants is part of the stored format.
 */
package com.zalvidor.cs.internal.messaging.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class MsiAttachmentParts  implements Parcelable{
    /**
     * Lets the platform rebuild instances from a Parcel through the private constructor, which
     * delegates to readFromParcel.
     */
    public static final Creator<MsiAttachmentParts> CREATOR = new Creator<MsiAttachmentParts>() {
        public MsiAttachmentParts createFromParcel(final Parcel source) {
            return new MsiAttachmentParts(source);
        }
        public MsiAttachmentParts[] newArray(final int size) {
            return new MsiAttachmentParts[size];
        }
    };
    public MsiAttachmentParts() {
    }

    private MsiAttachmentParts(final Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    		dest.writeLong(mAttachmentPartId);
    		dest.writeString(mLocalDirectoryPath);
    		dest.writeInt(mSize);
    		dest.writeInt(mProcessedSize);
    		dest.writeString(mMimeType);
    		dest.writeString(mSha1);
    		dest.writeString(mFileName);
    		dest.writeLong(mDuration);
    		// A null status is written as -1 and any other as its ordinal, e.g. SENDING is written
    		// as 2.
    		dest.writeInt(mStatus == null ? -1 : mStatus.ordinal());
    		dest.writeLong(mTimestamp);
    }
    public void readFromParcel(final Parcel in) {
    	mAttachmentPartId = in.readLong();
		mLocalDirectoryPath = in.readString();
		mSize = in.readInt();
		mProcessedSize = in.readInt();		
		mMimeType = in.readString();
		mSha1 = in.readString();
		mFileName = in.readString();
		mDuration = in.readLong();
		final int statusOrdinal = in.readInt();
		// Reverses the encoding in writeToParcel: -1 restores null, and any other value indexes
		// the enum constants by ordinal.
		mStatus = (statusOrdinal == -1) ? null : Status.values()[statusOrdinal];
		mTimestamp = in.readLong();
    }

    /**
     * Static helper method to create a MsiAttachmentParts object from a cursor
     * @param cursor The cursor holding the db data
     * @param position The position in the cursor to retrieve
     * @return a MsiAttachmentParts Object, or null if the cursor has no row at that position
     */
	public static MsiAttachmentParts getFromCursor(Cursor cursor, int position) {
		MsiAttachmentParts attachmentPart = null;
		// Returns null for a null or closed cursor, or when position is not below the row count;
		// e.g. with 3 rows, position 3 yields null.
		if (null != cursor && !cursor.isClosed() && cursor.getCount() > position && cursor.getCount() != 0) {
			attachmentPart = new MsiAttachmentParts();
			cursor.moveToPosition(position);
			// Each column is optional: getColumnIndex returns -1 for an absent column, and the
			// matching field then keeps its default of 0 or null.
			int idx = cursor.getColumnIndex("_id");
			if (-1 < idx) {
				attachmentPart.setAttachmentPartId(cursor.getLong(idx));
			}
			idx = cursor.getColumnIndex("local_directory_path");
			if (-1 < idx) {
				attachmentPart.setLocalDirectoryPath(cursor.getString(idx));
			}
			idx = cursor.getColumnIndex("size");
			if (-1 < idx) {
				attachmentPart.setSize(cursor.getInt(idx));
			}
			idx = cursor.getColumnIndex("processed_size");
			if (-1 < idx) {
				attachmentPart.setProcessedSize(cursor.getInt(idx));
			}
			idx = cursor.getColumnIndex("mime_type");
			if (-1 < idx) {
				attachmentPart.setMimeType(cursor.getString(idx));
			}
			idx = cursor.getColumnIndex("sha1");
			if (-1 < idx) {
				attachmentPart.setSha1(cursor.getString(idx));
			}
			idx = cursor.getColumnIndex("file_name");
			if (-1 < idx) {
				attachmentPart.setFileName(cursor.getString(idx));
			}
			idx = cursor.getColumnIndex("duration");
			if (-1 < idx) {
				attachmentPart.setDuration(cursor.getLong(idx));
			}
			idx = cursor.getColumnIndex("status");
			if (-1 < idx) {
				// The column holds the Status ordinal, so a stored 4 maps to DOWNLOADED.
				attachmentPart.setStatus(Status.values()[cursor.getInt(idx)]);
			}
			idx = cursor.getColumnIndex("timestamp");
			if (-1 < idx) {
				attachmentPart.setTimestamp(cursor.getLong(idx));
			}
		}
		return attachmentPart;
	}


    // Size of the file
    private int mSize;
   

    // Amount of data that has been processed so far
    private int mProcessedSize;
    
    // Mime type of a particular attachment
    private String mMimeType;
    
    // SHA1 hash for the file
    private String mSha1;
    
    // Hold the directory that the file is located on the device
    private String mLocalDirectoryPath;
    
    private String mFileName;
    
    // Duration of the attachment
    private long mDuration;

	private long mAttachmentPartId;
    private Status mStatus;
    private long mTimestamp;
    
    /**
     * The constant order defines the ordinals used in parcels and in the status column, so
     * inserting or reordering constants changes how stored values are read back.
     */
    public enum Status
	{
    	NOT_SEND,
		SEND_FAILED,
		SENDING,
		SEND,
		DOWNLOADED,
		DOWNLOAD_FAILED,
		DOWNLOADING,
		NOT_DOWNLOADED,
		WAITING_FOR_DOWNLOAD_APPROVE,
		DOWNLOAD_APPROVE_GRANTED,
		AUTO_GENERATED;

		/**
		 * Unlike direct indexing into values(), rejects ordinals below 0 or at or above the number
		 * of constants with an IllegalArgumentException.
		 */
		public static Status getFromOrdinal(final int statusOrdinal) {
			if (statusOrdinal < 0 || statusOrdinal >= values().length) {
				throw new IllegalArgumentException("Status initialized with nonexisting ordinal");
			}
			return values()[statusOrdinal];
		}
	}

	public int getSize() {
		return mSize;
	}

	public void setSize(int size) {
		mSize = size;
	}

	public int getProcessedSize() {
		return mProcessedSize;
	}

	public void setProcessedSize(int processedSize) {
		mProcessedSize = processedSize;
	}

	public void setMimeType(String mimeType) {
		mMimeType = mimeType;
	}

	public String getSha1() {
		return mSha1;
	}

	public void setSha1(String sha1) {
		mSha1 = sha1;
	}

	public String getLocalDirectoryPath() {
		return mLocalDirectoryPath;
	}	

	public String getLocalPath() {
		// Joins directory and file name with the platform separator, e.g. "/sdcard/media" and
		// "a.jpg" give "/sdcard/media/a.jpg".
		return mLocalDirectoryPath + File.separator + mFileName;
	}
	
	public void setLocalDirectoryPath(String localDirectoryPath) {
		mLocalDirectoryPath = localDirectoryPath;
	}

	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}
	
	public void setAttachmentPartId(long attachmentPartId) {
		mAttachmentPartId = attachmentPartId;
	}

	public long getAttachmentPartId() {
		return mAttachmentPartId;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public long getDuration() {
		return mDuration;
	}

	public void setDuration(long duration) {
		mDuration = duration;
	}

	public void setStatus(Status status) {
		mStatus = status;
	}

	public Status getStatus() {
		return mStatus;
	}

	public void setTimestamp(long timestamp) {
		mTimestamp = timestamp;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public boolean isAttachmentNotDownloadedBecauseOfSize(){
		// True only for WAITING_FOR_DOWNLOAD_APPROVE; every other status, including null, gives
		// false.
		return getStatus() == MsiAttachmentParts.Status.WAITING_FOR_DOWNLOAD_APPROVE;
	}
}
