/*
 * Shows a single-line, centred text saying the attachment type is unsupported, with a picture
 * icon, on a background chosen by message direction. Its layout height and bottom margin come from
 * DimensionHelper, and getViewHeight returns the sum of those same two values, so size
 * calculations match the space the view takes.
 */
package com.zalvidor.messaging.ui.thread.attachments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.ConfigurationUtils;
import com.zalvidor.messaging.ui.thread.attachments.helpers.DimensionHelper;

public class UnsupportedAttachmentTypeView extends TextView implements SizeAwareView {

	public UnsupportedAttachmentTypeView(Context context, boolean isIncoming) {
		super(context);
		initView(isIncoming);
	}

	private void initView(boolean isIncoming) {

	    // Width wraps the text while height is fixed to the failed-attachment height; the bottom
	    // margin keeps the thumbnail padding below the view.
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DimensionHelper.getFailedAttachmentHeight(this.getResources()));
        layoutParams.setMargins(0, 0, 0, DimensionHelper.getThumbnailPadding(this.getResources()));
        this.setLayoutParams(layoutParams);

        setBackgroundWithPadding(isIncoming);

        setText(this.getResources().getString(R.string.unsupported_attachment));

		this.setGravity(Gravity.CENTER);
		this.setSingleLine();
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.file_is_missing_text));

		int textColor = isIncoming ? R.color.incoming_msg_body_text : R.color.outgoing_msg_body_text;

		this.setTextColor(this.getResources().getColor(textColor));
		// In right-to-left layouts the icon goes on the right, otherwise on the left; the drawable
		// is chosen by direction the same way in both branches.
		boolean rtl = ConfigurationUtils.isRTL(this.getContext());
		if (rtl) {
			int icRes = isIncoming ? R.drawable.ic_incoming_picture : R.drawable.ic_outgoing_picture;
			this.setCompoundDrawablesWithIntrinsicBounds(0, 0, icRes, 0);
		} else {
			int icRes = isIncoming ? R.drawable.ic_incoming_picture : R.drawable.ic_outgoing_picture;
			this.setCompoundDrawablesWithIntrinsicBounds(icRes, 0, 0, 0);
		}
	}

	private void setBackgroundWithPadding(boolean isIncoming) {
		Drawable background;
		if (isIncoming) {
			background = this.getResources().getDrawable(R.drawable.bg_chat_2ndincoming_attachment);
		} else {
			background = this.getResources().getDrawable(R.drawable.bg_chat_2ndoutgoing_attachment);
		}
		// Auto-mirroring lets the background flip in right-to-left layouts.
		background.setAutoMirrored(true);

		this.setBackground(background);
		// The same padding is applied on all four sides.
		int backgroundPadding = this.getResources().getDimensionPixelSize(R.dimen.file_is_missing_padding);

		this.setPadding(backgroundPadding, backgroundPadding, backgroundPadding, backgroundPadding);
	}

	@Override
	public int getViewHeight() {
		// Height plus the bottom margin set in initView; changing one without the other makes the
		// reported height differ from the laid-out space.
		int failedAttachmentHeight = DimensionHelper.getFailedAttachmentHeight(this.getResources());
		failedAttachmentHeight += DimensionHelper.getThumbnailPadding(this.getResources());
		return failedAttachmentHeight;
	}
}
