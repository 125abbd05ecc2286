/*
 * Collects the settings for one attachment file through chained with calls, and in build turns
 * them into an AttachmentStorableTasksManager whose storable carries those settings and whose
 * queue holds the tasks they imply. build first copies every field into the manager's
 * FileStorable. It then queues at most one file-writing task, followed by at most one database
 * task, checking the inputs each step needs and throwing on the first one missing. Nothing is
 * cleared after build, so a second call reuses the same values in a new manager.
 */
package com.zalvidor.messaging.msgcommon.attachments.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.messaging.msgcommon.MimeUtils;
import com.zalvidor.messaging.msgcommon.attachments.LocationAttachmentFileProcessor;
import com.zalvidor.messaging.msgcommon.attachments.LocationData;
import com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage.SaveFileInDatabaseTask;
import com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage.UpdateFileInDatabaseTask;
import com.zalvidor.messaging.msgcommon.attachments.storage.filestorage.AttachmentsFileLocation;
import com.zalvidor.messaging.msgcommon.attachments.storage.filestorage.StoreFileDataTask;
import com.zalvidor.messaging.msgcommon.attachments.storage.filestorage.StoreLocationFileDataTask;

public class FileStorageBuilder {
	private Context mContext;
	/**
	 * By default the file counts as already on disk, so without withStoreStrategy the builder
	 * requires a path and queues no file-writing task.
	 */
	private FileStoreStrategy mStoreStrategy = FileStoreStrategy.ALREADY_STORED;
	private String mPathToDirectory;
	private String mPath;
	private Bitmap mBitmap;
	private byte[] mData;
	private LocationData mLocationData;
	private MsiAttachmentParts.Status mStatus;
	private AttachmentsStorableCallback mCallback;
	/**
	 * Used unless withLocation replaces it, and handed to the AttachmentStorable rather than to
	 * the FileStorable.
	 */
	private AttachmentsFileLocation.StorageLocation mStorageLocation = AttachmentsFileLocation.DEFAULT_STORAGE_LOCATION;
	/**
	 * Stays null unless set, and then saveInDatabase queues no database task at all.
	 */
	private DatabaseStoreStrategy mDatabaseStoreStrategy;
	private String mMimeType;
	private StorableType mStorableType;
	private long mId;
	/**
	 * -1 means no timestamp: StoreInDatabase.createContentValues leaves the timestamp column out
	 * when it sees this value.
	 */
	private long mTimestamp = -1;
	private long mTotalSize;
	private long mProcessedSize;
	private String mSha;

	private FileStorageBuilder(Context context, StorableType type) {
		mContext = context;
		mStorableType = type;
	}

	public static FileStorageBuilder storable(Context context, StorableType type) {
		return new FileStorageBuilder(context, type);
	}

	public FileStorageBuilder withData(byte[] data) {
		mData = data;
		return this;
	}

	public FileStorageBuilder withProcessedSize(long processedSize) {
		mProcessedSize = processedSize;
		return this;
	}

	public FileStorageBuilder withTotalSize(long totalSize) {
		mTotalSize = totalSize;
		return this;
	}

	public FileStorageBuilder withId(long id) {
		mId = id;
		return this;
	}

	public FileStorageBuilder withPathToDirectory(String pathToDirectory) {
		mPathToDirectory = pathToDirectory;
		return this;
	}

	public FileStorageBuilder withLocationData(LocationData data) {
		mLocationData = data;
		return this;
	}

	public FileStorageBuilder withPath(String absoluteFilePath) {
		mPath = absoluteFilePath;
		return this;
	}

	public FileStorageBuilder withBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		return this;
	}

	public FileStorageBuilder withMimeType(String mimeType) {
		mMimeType = mimeType;
		return this;
	}

	public FileStorageBuilder withCallback(AttachmentsStorableCallback callback) {
		mCallback = callback;
		return this;
	}

	public FileStorageBuilder withLocation(AttachmentsFileLocation.StorageLocation location) {
		mStorageLocation = location;
		return this;
	}

	public FileStorageBuilder withStoreStrategy(FileStoreStrategy thumbnailStoreStrategy) {
		mStoreStrategy = thumbnailStoreStrategy;
		return this;
	}

	public FileStorageBuilder withDatabaseStoreStrategy(DatabaseStoreStrategy databaseStoreStrategy) {
		mDatabaseStoreStrategy = databaseStoreStrategy;
		return this;
	}

	public FileStorageBuilder withStatus(MsiAttachmentParts.Status status) {
		mStatus = status;
		return this;
	}

	public FileStorageBuilder withTimestamp(long timestamp) {
		mTimestamp = timestamp;
		return this;
	}

	public FileStorageBuilder withSha(String sha) {
		mSha = sha;
		return this;
	}

	/**
	 * The storable is filled before any task is queued, and the file task is queued ahead of the
	 * database task. An exception from either check escapes build, so no manager is returned.
	 */
	public AttachmentStorableTasksManager build() {
		AttachmentStorableTasksManager tasksManager = new AttachmentStorableTasksManager();
		tasksManager.setCallback(mCallback);
		initAttachmentStorable(tasksManager);
		storeFile(tasksManager);
		saveInDatabase(tasksManager);

		return tasksManager;
	}

	private void initAttachmentStorable(AttachmentStorableTasksManager tasksManager) {
		tasksManager.getAttachmentStorable().setContext(mContext);
		tasksManager.getAttachmentStorable().setStorageLocation(mStorageLocation);

		FileStorable storable = tasksManager.getAttachmentStorable().getFileStorable();
		storable.setPath(mPath);
		storable.setMimeType(mMimeType);
		storable.setData(mData);
		storable.setLocationData(mLocationData);
		storable.setStorableType(mStorableType);
		storable.setBitmap(mBitmap);
		storable.setStatus(mStatus);
		storable.setContext(mContext);
		storable.setId(mId);
		storable.setPathToDirectory(mPathToDirectory);
		storable.setTimestamp(mTimestamp);
		storable.setProcessedSize(mProcessedSize);
		storable.setTotalSize(mTotalSize);
		storable.setSha(mSha);
	}

	/**
	 * ALREADY_STORED only requires a path. Under STORE the source goes by priority: raw bytes
	 * first, then location data. For bytes, an absolute path wins over directory plus mime type,
	 * so data with both a path and a directory is written to that path.
	 */
	private void storeFile(AttachmentStorableTasksManager tasksManager) {
		if (mStoreStrategy == FileStoreStrategy.ALREADY_STORED) {
			if (mPath == null) {
				throw new IllegalArgumentException("Path cannot be null");
			}
		} else if (mStoreStrategy == FileStoreStrategy.STORE) {
			if (mData != null) {
				if (mPath != null) {
					tasksManager.addTaskToQueue(new StoreFileDataTask(mPath));
				} else if (mPathToDirectory != null && mMimeType != null) {
					// Only the directory and an extension derived from the mime type by MimeUtils
					// are given here, with no file name.
					tasksManager.addTaskToQueue(new StoreFileDataTask(mPathToDirectory, MimeUtils.getExtensionFromMimeType(mMimeType)));
				} else {
					throw new IllegalStateException("You must provide either absolute path or directory path and mimeType");
				}
			} else if (mLocationData != null) {
				// Location data is used only when mData is null, even if both were set.
				tasksManager.addTaskToQueue(new StoreLocationFileDataTask(null));
			} else {
				throw new IllegalArgumentException("Data cannot be null");
			}
		}
	}

	/**
	 * SAVE checks that a status is set because createContentValues stores its ordinal. UPDATE
	 * queues its task without that check.
	 */
	private void saveInDatabase(AttachmentStorableTasksManager tasksManager) {
		if (mDatabaseStoreStrategy == DatabaseStoreStrategy.SAVE) {
			checkStatus();
			tasksManager.addTaskToQueue(new SaveFileInDatabaseTask());
		} else if (mDatabaseStoreStrategy == DatabaseStoreStrategy.UPDATE) {
			tasksManager.addTaskToQueue(new UpdateFileInDatabaseTask());
		}
	}

	private void checkStatus() {
		if (mStatus == null) {
			throw new IllegalArgumentException("Status must be set");
		}
	}

	public enum DatabaseStoreStrategy {
		SAVE,
		UPDATE
	}

	public enum FileStoreStrategy {
		STORE,
		ALREADY_STORED
	}

	public enum StorableType {
		IMAGE,
		VIDEO,
		BINARY_FILE,
		AUDIO,
		LOCATION,
		JSON_FILE;

		private static final String MIME_JSON_SUFFIX = "json";
		private static final String MIME_VIDEO_PREFIX = "video";
		private static final String MIME_IMAGE_PREFIX = "image";
		private static final String MIME_AUDIO_PREFIX = "audio";

		/**
		 * Checks substrings in a fixed order, so the first match wins: a null or empty type gives
		 * BINARY_FILE, "audio/mpeg" gives AUDIO, and "video/mp4" gives VIDEO. Any type containing
		 * "json" gives LOCATION when isValidLocationJson accepts filePath, and JSON_FILE
		 * otherwise. Everything else is BINARY_FILE.
		 */
		@NonNull
		public static StorableType getFromMimeType(String mimetype, String filePath) {
			return TextUtils.isEmpty(mimetype) ? BINARY_FILE :
					mimetype.contains(MIME_AUDIO_PREFIX) ? AUDIO :
							mimetype.contains(MIME_IMAGE_PREFIX) ? IMAGE :
									mimetype.contains(MIME_VIDEO_PREFIX) ? VIDEO :
											mimetype.contains(MIME_JSON_SUFFIX) ?
													LocationAttachmentFileProcessor.isValidLocationJson(filePath) ?
															LOCATION : JSON_FILE : BINARY_FILE;
		}
	}
}
