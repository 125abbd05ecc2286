/*
 * Computes and caches, per message id, the pixel height needed for a message's attachment block.
 * loadAttachmentsHeight starts a background task on a shared four-thread pool. The task reads the
 * message's attachments from the database, counts them by kind and turns the counts into a height
 * using dimension resources. The result is stored on the main thread as a regular entry. Callers
 * can also store heights directly, either regular or marked max, and a max entry does not stop a
 * later load from recomputing and replacing it.
 */
package com.zalvidor.messaging.ui.thread;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.cs.internal.messaging.model.MsiMessage;
import com.zalvidor.messaging.msgcommon.MimeUtils;
import com.zalvidor.messaging.msgcommon.attachments.AttachmentsHelper;
import com.zalvidor.messaging.msgcommon.attachments.storage.FileStorageBuilder;
import com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage.AttachmentsDbStorage;
import com.zalvidor.messaging.ui.thread.attachments.helpers.DimensionHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AttachmentsContainerHeightCache {

    private static final int THREAD_POOL_SIZE = 4;

    private Map<Long, CacheData> cache;
    private Context context;
    /**
     * Static, so every cache instance shares the same four worker threads.
     */
    private static Executor executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

    public AttachmentsContainerHeightCache(Context context) {
        this.context = context;
        this.cache = new ConcurrentHashMap<>();
    }

    public void loadAttachmentsHeight(MsiMessage msiMessage) {
        // Null messages and negative ids start no load.
        if (msiMessage == null || msiMessage.getMessageID() < 0) {
            return;
        }
        CacheData cacheData = cache.get(msiMessage.getMessageID());
        // A load starts when there is no entry or when the entry is a max entry. The task itself
        // computes only if no entry or a max entry exists when it runs.
        if (cacheData == null || cacheData.isMax) {
            new AttachmentsHeightLoadTask(msiMessage).executeOnExecutor(executor);
        }
    }

    public int getAttachmentsContainerHeight(long messageId) {
        return cache.get(messageId).attachmentsContainerHeight;
    }

    public boolean contains(long messageId) {
        return cache.containsKey(messageId);
    }

    public void putAttachmentsContainerHeight(long messageId, int containerHeight) {
        // A regular entry stops later loads for the message until it is replaced.
        cache.put(messageId, new CacheData(containerHeight, false));
    }

    public void putMaxAttachmentsContainerHeight(long messageId, int containerHeight) {
        // A max entry is still returned by getAttachmentsContainerHeight but does not block a
        // load, whose result then replaces it.
        cache.put(messageId, new CacheData(containerHeight, true));
    }

    /**
     * Each attachment falls into one main kind: failed (empty MIME type, or failed or still
     * processing), audio, or thumbnail-based. The unknown count overlaps these and only adds
     * padding. A null list gives 0.
     */
    private int getAttachmentContainerHeight(List<MsiAttachment> msiAttachments) {
        if (msiAttachments == null) {
            return 0;
        }
        int attachmentsAmount = 0, audioAttachmentsAmount = 0, unknownAttachmentsAmount = 0, failedDownloadedAttachmentsAmount = 0;
        for (MsiAttachment attachment : msiAttachments) {
            String mimeType = attachment.getAttachment().getMimeType();
            ++attachmentsAmount;

            if (TextUtils.isEmpty(mimeType)) {
                ++failedDownloadedAttachmentsAmount;
                continue;
            }
            if (isAttachmentFailedOrProcessing(attachment)) {
                ++failedDownloadedAttachmentsAmount;
                continue;
            }
            // The audio type comes from the MIME type plus the local path, and an attachment
            // counted here can also be counted as unknown below.
            if (FileStorageBuilder.StorableType.AUDIO.equals(FileStorageBuilder.StorableType.getFromMimeType(mimeType, attachment.getAttachment().getLocalPath()))) {
                ++audioAttachmentsAmount;
            }
            // An attachment that is downloading, sending, large or failed to send adds one padding
            // on top of its audio or thumbnail-based height.
            if (AttachmentsHelper.isAttachmentDownloading(attachment) || AttachmentsHelper.isAttachmentSending(attachment) ||
                    AttachmentsHelper.isLargeAttachment(attachment) || AttachmentsHelper.isSendingFailed(attachment)) {
                ++unknownAttachmentsAmount;
            }
        }
        return calculateAttachmentsContainerHeight(audioAttachmentsAmount, failedDownloadedAttachmentsAmount, unknownAttachmentsAmount, attachmentsAmount);
    }

    /**
     * Without a thumbnail, an attachment counts as failed unless its MIME type is audio. With one,
     * it counts as failed when the thumbnail status is DOWNLOAD_FAILED, NOT_DOWNLOADED or
     * DOWNLOADING, and any other status passes.
     */
    private boolean isAttachmentFailedOrProcessing(MsiAttachment attachment) {
        boolean failedOrProcessing = true;
        if (attachment.getThumbnail() == null) {
            failedOrProcessing = !MimeUtils.isMimeTypeAudio(attachment.getAttachment().getMimeType());
        } else {
            MsiAttachmentParts.Status attachmentStatus = attachment.getThumbnail().getStatus();
            if (!MsiAttachmentParts.Status.DOWNLOAD_FAILED.equals(attachmentStatus) &&
                    !MsiAttachmentParts.Status.NOT_DOWNLOADED.equals(attachmentStatus) &&
                    !MsiAttachmentParts.Status.DOWNLOADING.equals(attachmentStatus)) {
                failedOrProcessing = false;
            }
        }
        return failedOrProcessing;
    }

    /**
     * Example: three attachments, one audio, one with an empty MIME type and one image whose
     * thumbnail status is none of the three failing ones, with 0 unknown. This gives audioHeight +
     * (failedHeight + padding) + thumbnailHeight, since 3 - 1 - 1 = 1 is thumbnail-based.
     */
    private int calculateAttachmentsContainerHeight(int audiosAmount, int failedOrWithoutThumbnailAttachmentsAmount, int unknownAttachmentsAmount, int totalAmount) {
        Resources resources = context.getResources();
        int containerHeight = audiosAmount * DimensionHelper.getAudioAttachmentHeight(resources);
        containerHeight += failedOrWithoutThumbnailAttachmentsAmount * (DimensionHelper.getFailedAttachmentHeight(resources) + DimensionHelper.getThumbnailPadding(resources));
        containerHeight += unknownAttachmentsAmount * DimensionHelper.getThumbnailPadding(resources);
        // Everything not audio or failed takes the thumbnail-based height, including attachments
        // also counted as unknown.
        containerHeight += (DimensionHelper.getThumbnailBasedAttachmentHeight(resources)) * (totalAmount - audiosAmount - failedOrWithoutThumbnailAttachmentsAmount);
        return containerHeight;
    }


    private static class CacheData {
        int attachmentsContainerHeight;
        boolean isMax;
        public CacheData(int attachmentsContainerHeight, boolean isMax) {
            this.attachmentsContainerHeight = attachmentsContainerHeight;
            this.isMax = isMax;
        }
    }

    private class AttachmentsHeightLoadTask extends AsyncTask<Void, Void, Boolean> {
        private MsiMessage msiMessage;
        private int containerHeight;

        public AttachmentsHeightLoadTask(MsiMessage msiMessage) {
            this.msiMessage = msiMessage;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Checked again on the worker thread, because another task or a put may have filled
            // the entry since the load was queued.
            CacheData existing = cache.get(msiMessage.getMessageID());
            if (existing == null || existing.isMax) {
                List<MsiAttachment> msiAttachments = AttachmentsDbStorage.getAttachmentsByMessageID(context, msiMessage);
                containerHeight = getAttachmentContainerHeight(msiAttachments);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // onPostExecute runs on the main thread. The stored entry is regular, so it ends
            // further loads and replaces a max entry or any entry put after the background check.
            if (success) {
                cache.put(msiMessage.getMessageID(), new CacheData(containerHeight, false));
            }
        }
    }
}
