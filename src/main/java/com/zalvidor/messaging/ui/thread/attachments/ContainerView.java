/*
 * Wraps an attachment view in a FrameLayout with thumbnail bottom padding. It reports its height
 * as the first SizeAwareView child's height plus that padding.
 */
package com.zalvidor.messaging.ui.thread.attachments;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvidor.messaging.ui.thread.attachments.helpers.DimensionHelper;

public class ContainerView extends FrameLayout implements SizeAwareView {

	public ContainerView(Context context) {
		super(context);
		applyLayoutParams();
	}

	private void applyLayoutParams() {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);

		this.setPadding(0, 0, 0,
				DimensionHelper.getThumbnailPadding(getResources()));
	}

	@Override
	public int getViewHeight() {
		// For example, a child height of 120 and padding of 8 give 128; with no SizeAwareView
		// child the result is 0.
		int viewHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if(getChildAt(i) instanceof SizeAwareView) {
				viewHeight = ((SizeAwareView) getChildAt(i)).getViewHeight() + DimensionHelper.getThumbnailPadding(getResources());
				break;
			}
		}
		return viewHeight;
	}

	@Override
	public void addView(View view) {
		// Clears the child's own padding, so only the container's bottom padding separates
		// attachments.
		view.setPadding(0, 0, 0, 0);
		super.addView(view);
	}
}
