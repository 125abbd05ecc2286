/*
 * Represents an audio file as an attachment. The MIME type is built as "audio/" plus the file
 * extension. The thumbnail is drawn from resources rather than from the file: the voice-note icon
 * with a scaled play overlay, on a coloured background. Storing saves only the attachment, which
 * is referenced at its existing path with no thumbnail part.
 */
package com.zalvidor.messaging.ui.input.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.BitmapHelper;
import com.zalvidor.messaging.msgcommon.MimeUtils;
import com.zalvidor.messaging.msgcommon.attachments.storage.AttachmentsStorageBuilder;
import com.zalvidor.messaging.msgcommon.attachments.storage.FileStorageBuilder;

import java.lang.ref.WeakReference;

/**
 * This class represents audio files as attachments.
 */
public class AudioAttachmentItem extends AttachmentAbstractItem {

    private  String path;
    private  String mimeType;

    public AudioAttachmentItem(final Context context, final String filePath) {
        // Set here because getThumbnail() needs a context before store() runs; store() later
        // replaces it with its own context.
        this.context = new WeakReference<>(context);
        path = filePath;
        // An extension of m4a, for instance, gives "audio/m4a".
        mimeType = "audio/" + MimeUtils.getExtensionFromFileName(filePath);
    }

    @Override
    public Bitmap getThumbnail() {
        // Requires the context given to the constructor or to store() to still be alive.
        Resources resources = context.get().getResources();
        Bitmap bmp = BitmapFactory.decodeResource(resources, R.drawable.ic_voicenote_audio);
        bmp = BitmapHelper.putOverlay(
                bmp,
                BitmapHelper.getScaledOverlay(resources, R.drawable.ic_videoplay, bmp.getWidth(),
                        bmp.getHeight()));
        return BitmapHelper.getBitmapFromDrawableAndSetBackground(resources.getColor(R.color.audio_thumbnail_bg),
                bmp, 1);
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getFilePath() {
        return path;
    }

    @Override
    public String getThumbnailFilePath() {
        // There is no thumbnail file; the thumbnail is always generated from resources.
        return null;
    }

    @Override
    protected AttachmentsStorageBuilder getAttachmentsStorableBuilder(final Context context) {
        // STORE_ATTACHMENT with SAVE_ATTACHMENT records only the attachment, whose file stays at
        // its path; no thumbnail bitmap or strategy is set.
        AttachmentsStorageBuilder attachmentsStorageBuilder = AttachmentsStorageBuilder.storable(
                context, FileStorageBuilder.StorableType.AUDIO,
                AttachmentsStorageBuilder.StoreStrategy.STORE_ATTACHMENT);
        attachmentsStorageBuilder.withAttachmentFilePath(path);
        attachmentsStorageBuilder.withDatabaseStoreStrategy(AttachmentsStorageBuilder.DatabaseStoreStrategy.SAVE_ATTACHMENT);
        attachmentsStorageBuilder.withAttachmentStoreStrategy(AttachmentsStorageBuilder.FileStoreStrategy.ALREADY_STORED);
        attachmentsStorageBuilder.withAttachmentMimeType(getMimeType());
        attachmentsStorageBuilder.withThumbnailStatus(MsiAttachmentParts.Status.NOT_SEND).withAttachmentStatus(MsiAttachmentParts.Status.NOT_SEND).withTimestamp(System.currentTimeMillis());
        return attachmentsStorageBuilder;
    }
}
