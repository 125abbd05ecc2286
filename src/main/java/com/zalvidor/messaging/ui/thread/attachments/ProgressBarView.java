/*
 * Progress bar that fills an attachment slot. It uses the thumbnail-based attachment width, the
 * audio attachment height and a bottom margin equal to the thumbnail padding, over the incoming or
 * outgoing bubble background.
 */
package com.zalvidor.messaging.ui.thread.attachments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalvidor.messaging.R;
import com.zalvidor.messaging.ui.thread.attachments.helpers.DimensionHelper;

public class ProgressBarView extends ProgressBar implements SizeAwareView {
    private boolean mIncoming;

    public ProgressBarView(Context context, boolean incoming) {
        super(context);
        mIncoming = incoming;
        initViewSize();
        // mIncoming must already be set here, because the background choice reads it.
        setBackground();
    }

    private void initViewSize() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimensionHelper.getThumbnailBasedAttachmentWidth(getResources()),
                DimensionHelper.getAudioAttachmentHeight(getResources()));
        params.setMargins(0, 0, 0, DimensionHelper.getThumbnailPadding(getResources()));
        setLayoutParams(params);
    }

    private void setBackground() {
        Drawable drawable = getResources().getDrawable(mIncoming ? R.drawable.bg_chat_2ndincoming_attachment : R.drawable.bg_chat_2ndoutgoing_attachment);
        drawable.setAutoMirrored(true);
        setBackground(drawable);
    }

    @Override
    public int getViewHeight() {
        // Layout height plus the bottom margin set in initViewSize, so the value covers the whole
        // slot the bar takes.
        return DimensionHelper.getAudioAttachmentHeight(getResources()) + DimensionHelper.getThumbnailPadding(getResources());
    }
}
