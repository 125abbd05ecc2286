/*
 * Draws a gallery attachment and, on top of it, a play icon unless the attachment was left
 * undownloaded because of its size.
 */
package com.zalvidor.messaging.ui.thread.attachments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.zalvidor.cs.internal.messaging.MessagingServiceManager;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.BitmapHelper;

public class VideoAttachmentView extends GalleryRelatedAttachmentView {

    public VideoAttachmentView(Context context, final MsiAttachment attachment,
			final MessagingServiceManager messagingServiceManager) {
        super(context, attachment, messagingServiceManager);
	}

    /**
     * Decoded on first use and then shared by all instances in the process; the first caller's
     * context supplies the resources.
     */
    private static Bitmap sOverlay;

    protected static Bitmap getVideoOverlay(Context context) {
        if (sOverlay == null) {
            sOverlay = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_videoplay);
        }
        return sOverlay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay is drawn after super.onDraw so it lands on top of the image, and it is
        // skipped while the attachment is held back for its size.
        if (!mAttachment.getAttachment().isAttachmentNotDownloadedBecauseOfSize()) {
            BitmapHelper.putOverlay(canvas, getVideoOverlay(getContext()));
        }
    }
}
