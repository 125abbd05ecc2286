/*
 * Text view shown in place of an attachment that can't be displayed. It picks a message from the
 * direction and part status, sizes itself, sets the bubble background and can add an icon beside
 * or above the text. Instances come only from FailedAttachmentViewBuilder. By default the builder
 * uses wrap-content width, the failed-attachment height from DimensionHelper and no icon. On a tap
 * through handleAction, an incoming attachment waiting for approval opens the big-attachment
 * dialog, and any other incoming one opens the missing-attachment dialog. Outgoing attachments get
 * no action.
 */
package com.zalvidor.messaging.ui.thread.attachments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvidor.cs.internal.messaging.MessagingServiceManager;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.ConfigurationUtils;
import com.zalvidor.messaging.ui.thread.attachments.helpers.DimensionHelper;
import com.zalvidor.messaging.ui.thread.attachments.viewsforstates.ThumbnailViewCreator;

public class FailedAttachmentView extends TextView implements SizeAwareView, ThumbnailViewCreator.ActionHandler {
    private static final String TAG = FailedAttachmentView.class.getSimpleName();

    /**
     * NO_ICON is the builder default, and it makes setIcon add nothing.
     */
    enum ICON_POSITION {
        NO_ICON,
        TOP,
        NEXT
    }

    private MessagingServiceManager mMessagingServiceManager;
    private MsiAttachment mMsiAttachment;
    private int mWidth;
    private int mHeight;
    /**
     * Kept so handleAction can ignore taps on outgoing attachments.
     */
    private boolean isIncoming;

    private FailedAttachmentView(FailedAttachmentViewBuilder builder) {
        super(builder.context);
        mMsiAttachment = builder.msiAttachment;
        mMessagingServiceManager = builder.messagingServiceManager;
        mWidth = builder.width;
        mHeight = builder.height;
        isIncoming = builder.incoming;
        // Must run after initView: the TOP case replaces the top and bottom padding that
        // setBackgroundWithPadding set there.
        initView(builder.incoming);
        setIcon(builder.iconPosition, builder.iconId);
    }

    private void initView(boolean incoming) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, mHeight);
        // The bottom margin equals the thumbnail padding, and getViewHeight adds the same amount
        // so the reported height covers it.
        params.setMargins(0, 0, 0, DimensionHelper.getThumbnailPadding(getResources()));
        setLayoutParams(params);
        setBackgroundWithPadding(incoming);
        // Incoming DOWNLOAD_FAILED gets the failed-download text and WAITING_FOR_DOWNLOAD_APPROVE
        // gets the approval prompt; any other incoming status falls back to the file-missing text.
        // Outgoing SEND_FAILED gets the upload-failed text, and every other outgoing status also
        // gets the file-missing text.
        if (incoming) {
            if (mMsiAttachment.getAttachment().getStatus() == MsiAttachmentParts.Status.DOWNLOAD_FAILED) {
                setText(R.string.failed_download_attachment);
            } else if (mMsiAttachment.getAttachment().getStatus() == MsiAttachmentParts.Status.WAITING_FOR_DOWNLOAD_APPROVE){
                setText(R.string.approve_download_attachment);
            } else {
                setText(getResources().getString(R.string.file_is_missing_download_attachment));
            }
        } else {
            if (mMsiAttachment.getAttachment().getStatus() == MsiAttachmentParts.Status.SEND_FAILED) {
                setText(R.string.upload_failed_attachment);
            } else {
                setText(getResources().getString(R.string.file_is_missing_download_attachment));
            }
        }
        setGravity(Gravity.CENTER);
        // Centered single-line text keeps the message on one row inside the fixed height.
        setSingleLine(true);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX stops the size from being scaled
        // a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.file_is_missing_text));
        setTextColor(incoming ? getResources().getColor(R.color.incoming_msg_body_text) : getResources().getColor(R.color.outgoing_msg_body_text));
    }

    /**
     * Set the attachment background of this TextView and its padding
     *
     * @param incoming use the incoming background if true, the outgoing one if not
     */
    private void setBackgroundWithPadding(boolean incoming) {
        Drawable drawable = getResources().getDrawable(incoming ? R.drawable.bg_chat_2ndincoming_attachment : R.drawable.bg_chat_2ndoutgoing_attachment);
        // Auto-mirroring flips the bubble shape in right-to-left layouts.
        drawable.setAutoMirrored(true);
        setBackground(drawable);

        int padding = getResources().getDimensionPixelSize(R.dimen.file_is_missing_padding);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Set an icon to the next side of the text or above the text
     * @param iconPosition where the icon will be positioned related to the text
     */
    private void setIcon(ICON_POSITION iconPosition, int iconId) {
        if (ICON_POSITION.NEXT.equals(iconPosition)) {
            // In right-to-left layouts the icon goes on the right, otherwise on the left, so it
            // always comes before the text in reading order.
            if (ConfigurationUtils.isRTL(getContext())) {
                setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            }
        } else if (ICON_POSITION.TOP.equals(iconPosition)) {
            // Top and bottom padding are each a quarter of getViewHeight, which includes the
            // thumbnail padding. For example, a height of 100 and a padding of 8 give 108 / 4 = 27
            // pixels each.
            int padding = getViewHeight() / 4;
            setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
            setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        }
    }

    @Override
    public int getViewHeight() {
        // Adds the bottom margin from initView to the layout height, so a parent stacking views
        // can sum whole slots.
        return mHeight + DimensionHelper.getThumbnailPadding(getResources());
    }

    @Override
    public void handleAction() {
        // Outgoing attachments have no tap action.
        if (isIncoming) {
            if (mMsiAttachment.getAttachment().getStatus() == MsiAttachmentParts.Status.WAITING_FOR_DOWNLOAD_APPROVE){
                // in big attachment case the first step is approving the download attachment
                new DownloadBigAttachmentDialogFactory(mMessagingServiceManager, mMsiAttachment, getContext()).showDownloadAttachmentDialog();
            } else {
                // otherwise offer to download the missing attachment again
                MissingAttachmentHelper.createMissingAttachmentDialog(getContext(), mMessagingServiceManager, mMsiAttachment).show();
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public static class FailedAttachmentViewBuilder {
        private ICON_POSITION iconPosition = ICON_POSITION.NO_ICON;
        private int iconId;
        private int width;
        private int height;
        private Context context;
        private MessagingServiceManager messagingServiceManager;
        private MsiAttachment msiAttachment;
        private boolean incoming;

        public FailedAttachmentViewBuilder(Context context, boolean incoming, MsiAttachment attachment, MessagingServiceManager messagingServiceManager) {
            this.context = context;
            this.incoming = incoming;
            this.msiAttachment = attachment;
            this.messagingServiceManager = messagingServiceManager;
            // Defaults used unless withWidth or withHeight override them.
            this.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            this.height = DimensionHelper.getFailedAttachmentHeight(context.getResources());
        }

        public FailedAttachmentViewBuilder withHeight(int height) {
            this.height = height;
            return this;
        }

        public FailedAttachmentViewBuilder withWidth(int width) {
            this.width = width;
            return this;
        }

        /**
         * Shares iconId with withTopIcon, so whichever call comes last sets both the position and
         * the icon.
         */
        public FailedAttachmentViewBuilder withIconBeside(int iconId) {
            this.iconPosition = ICON_POSITION.NEXT;
            this.iconId = iconId;
            return this;
        }

        public FailedAttachmentViewBuilder withTopIcon(int iconId) {
            this.iconPosition = ICON_POSITION.TOP;
            this.iconId = iconId;
            return this;
        }

        public FailedAttachmentView build() {
            return new FailedAttachmentView(this);
        }
    }
}
