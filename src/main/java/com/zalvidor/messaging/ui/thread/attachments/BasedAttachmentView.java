/*
 * Base for attachment thumbnails shown as rounded, center-cropped images sized by DimensionHelper.
 * The constructor decodes the thumbnail file, using a broken-file drawable if decoding fails,
 * scales it, and rotates the view from the image's orientation data. A download arrow is drawn
 * over attachments that were not downloaded because of their size. handleAction reloads the
 * attachment part from the database when no local path is known, and calls the subclass's doAction
 * only once a local path exists.
 */
package com.zalvidor.messaging.ui.thread.attachments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zalvidor.cs.internal.messaging.MessagingServiceManager;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.BitmapHelper;
import com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage.AttachmentsDbStorage;
import com.zalvidor.messaging.ui.thread.attachments.helpers.DimensionHelper;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.ThumbnailViewCreator;

import java.lang.ref.WeakReference;

abstract class BasedAttachmentView extends RoundedImageView implements ThumbnailViewCreator.ActionHandler, SizeAwareView {

    private static final String TAG = BasedAttachmentView.class.getSimpleName();
    /**
     * Weakly held and recycled on detach. setImage runs only from the constructor, so a recycled
     * image is not decoded again.
     */
    private WeakReference<Bitmap> mBitmap;
    private Bitmap mDownloadOverlay;
    protected MsiAttachment mAttachment;
    protected MessagingServiceManager mMessagingServiceManager;

    protected BasedAttachmentView(Context context, MsiAttachment attachment) {
        super(context);
        mAttachment = attachment;
        applyLayoutParams();
        setImage();
    }

    protected BasedAttachmentView(Context context, MsiAttachment attachment, MessagingServiceManager messagingServiceManager) {
        this(context, attachment);
        mMessagingServiceManager = messagingServiceManager;
    }

    private void setImage() {
        // Without a thumbnail or its local path, no image is set.
        if (mAttachment.getThumbnail() != null && mAttachment.getThumbnail().getLocalPath() != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(mAttachment.getThumbnail().getLocalPath());
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.broken_file);
            }
            // A missing or unreadable file still produces an image, because the broken-file
            // drawable replaces a null decode result.
            mBitmap = new WeakReference<Bitmap>(BitmapHelper.getScaledThumbnailBitmap(bitmap));
            setRotationBasedOnImageData(mAttachment.getThumbnail().getLocalPath());
            setImageBitmap(mBitmap.get());
        }
    }

    protected void setRotationBasedOnImageData(String path) {
        final int rotation = BitmapHelper.getImageOrientation(path);
        setRotation(rotation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBitmap != null && mBitmap.get() != null) {
            mBitmap.get().recycle();
            mBitmap = null;
        }
    }

    private void applyLayoutParams() {
        // The constructor calls these overridable size getters, so an override runs before the
        // subclass's own field initializers.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getThumbnailWidth(),
                getThumbnailHeight());
        this.setLayoutParams(layoutParams);
        this.setPadding(0, 0, 0, DimensionHelper.getThumbnailPadding(getResources()));
        this.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.setCornerRadius(10);
        this.setCropToPadding(true);
        setClickable(true);
    }

    protected int getThumbnailWidth() {
        return LinearLayout.LayoutParams.MATCH_PARENT;
    }

    protected int getThumbnailHeight() {
        return DimensionHelper.getThumbnailBasedAttachmentHeight(getResources());
    }

    @Override
    public int getViewHeight() {
        return getThumbnailHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay is drawn on top of the thumbnail after the normal image draw.
        if (mAttachment.getAttachment().isAttachmentNotDownloadedBecauseOfSize()) {
            BitmapHelper.putOverlay(canvas, getDownloadOverlay());
        }
    }

    private Bitmap getDownloadOverlay() {
        // Decoded on the first draw that needs it, then reused for that view.
        if(mDownloadOverlay == null) {
            mDownloadOverlay = BitmapFactory.decodeResource(getResources(), R.drawable.download_arrow);
        }
        return mDownloadOverlay;
    }

    @Override
    public void handleAction() {
        if (TextUtils.isEmpty(mAttachment.getAttachment().getLocalPath())) {
            // The stored part may now have a local path, so it is reloaded by id and replaces the
            // attachment's current part.
            MsiAttachmentParts attachmentPart = AttachmentsDbStorage.getAttachmentPartByID(getContext(), mAttachment.getAttachment().getAttachmentPartId());
            mAttachment.setAttachment(attachmentPart);
            // If the reloaded part still has no file, the tap is only logged.
            if (TextUtils.isEmpty(attachmentPart.getLocalPath())) {
                Log.d(TAG, "Attachment file not found");
            } else {
                doAction();
            }
        } else {
            doAction();
        }
    }

    /**
     * Called only when the attachment has a non-empty local path.
     */
    protected abstract void doAction();
}
