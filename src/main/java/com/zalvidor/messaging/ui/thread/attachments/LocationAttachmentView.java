/*
 * Attachment view for a shared location. It reads LocationData from the attachment's local file
 * when built and draws the inherited thumbnail full width at a location-specific height. When the
 * data has an address, a rounded overlay strip across the top shows the address, cut to fit. A tap
 * opens the location's map URI with ACTION_VIEW. If the download failed, it instead offers to
 * download the coordinates again. Paints and sizes are built once per view in
 * LocationViewProperties, picked by incoming or outgoing.
 */
package com.zalvidor.messaging.ui.thread.attachments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.zalvidor.cs.internal.messaging.MessagingServiceManager;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.common.utils.UIUtil;
import com.zalvidor.messaging.msgcommon.attachments.LocationAttachmentFileProcessor;
import com.zalvidor.messaging.msgcommon.attachments.LocationData;
import com.zalvidor.messaging.ui.thread.attachments.helpers.DimensionHelper;
import com.zalvidor.messaging.ui.thread.attachments.helpers.UiHelper;

public class LocationAttachmentView extends BasedAttachmentView {

    private LocationData mLocationData;
    private LocationViewProperties mViewProps;

    public LocationAttachmentView(Context context, MsiAttachment msiAttachment, MessagingServiceManager messagingServiceManager, boolean incoming) {
        super(context, msiAttachment, messagingServiceManager);
        mViewProps = new LocationViewProperties(getResources(), incoming);
        // Parsed once here; onDraw and doAction reuse this object rather than reading the file
        // again.
        mLocationData = LocationAttachmentFileProcessor.getLocationData(mAttachment.getAttachment().getLocalPath());
    }

    @Override
    protected int getThumbnailWidth(){
        return LinearLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getThumbnailHeight() {
        return DimensionHelper.getLocationAttachmentHeight(getResources());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The thumbnail is drawn first so the address overlay lands on top of it.
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(mLocationData.getAddress())) {
            drawAddressOverlay(canvas);
        }
    }

    private void drawAddressOverlay(Canvas canvas) {
        // The strip starts at the top-left corner, spans the full view width, is mOverlayHeight
        // tall and has corner radii of 10 pixels.
        Path roundedRect = UiHelper.roundedRect(0, 0, getWidth(), mViewProps.mOverlayHeight, 10, 10, true);
        canvas.drawPath(roundedRect, mViewProps.mOverlayPaint);
        drawAddressText(canvas);

    }

    private void drawAddressText(Canvas canvas) {
        // The space left for text is the view width minus padding on both sides. For example, a
        // width of 300 with padding 12 leaves 276 pixels, and a longer address is cut with an
        // ending ellipsis.
        CharSequence address = TextUtils.ellipsize(mLocationData.getAddress(),
                mViewProps.mTextPaint, getWidth() - 2 * mViewProps.mOverlayTextPadding, TextUtils.TruncateAt.END);
        canvas.drawText(address.toString(), mViewProps.mOverlayTextPadding, getOverlayTextVerticalPosition(address.toString()), mViewProps.mTextPaint);
    }

    private float getOverlayTextVerticalPosition(String address) {
        Rect rect = new Rect();
        mViewProps.mTextPaint.getTextBounds(address, 0, address.length(), rect);
        // Bounds are measured from the baseline, so their center Y is negative, and subtracting it
        // moves the baseline below the strip's midpoint to center the glyphs. For example, height
        // 40 with a center of -7 puts the baseline at 27; the division is integer.
        return mViewProps.mOverlayHeight / 2 - rect.exactCenterY();
    }

    @Override
    public void doAction() {
        if (MsiAttachmentParts.Status.DOWNLOAD_FAILED.equals(mAttachment.getAttachment().getStatus())) {
            //a failed download means that the location coordinates are probably missing
            MissingAttachmentHelper.createCoordinateIsMissingDialog(getContext(), mMessagingServiceManager, mAttachment).show();
        } else {
            // ACTION_VIEW with the map URI lets any app that handles that URI show the location.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, mLocationData.getLocationMapUri());
            UIUtil.openFileAndHideKeyboard(getContext(), this, intent);
        }
    }
    /**
     * Paints and pixel sizes for the address overlay, resolved from resources once per view.
     */
    private static class LocationViewProperties {
        int mOverlayHeight;
        int mOverlayTextPadding;
        /**
         * Set before the paints are created, because both creators pick their color from it.
         */
        boolean mIncoming;
        TextPaint mTextPaint;
        Paint mOverlayPaint;

        public LocationViewProperties(Resources resources, boolean incoming) {
            mOverlayHeight = resources.getDimensionPixelSize(R.dimen.location_thumbnail_overlay_height);
            mOverlayTextPadding = resources.getDimensionPixelSize(R.dimen.location_thumbnail_overlay_text_padding);
            mIncoming = incoming;
            mTextPaint = createTextPaint(resources);
            mOverlayPaint = createOverlayPaint(resources);
        }

        private TextPaint createTextPaint(Resources resources) {
            TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            textPaint.setColor(resources.getColor(mIncoming ? R.color.incoming_location_overlay_text_color: R.color.outgoing_location_overlay_text_color));
            textPaint.setTextSize(resources.getDimensionPixelSize(R.dimen.location_thumbnail_overlay_text_size));
            textPaint.setTypeface(Typeface.SANS_SERIF);
            textPaint.setStyle(Paint.Style.FILL);
            return textPaint;
        }

        private Paint createOverlayPaint(Resources resources) {
            Paint paint = new Paint();
            paint.setColor(resources.getColor(mIncoming ? R.color.incoming_location_overlay_color: R.color.outgoing_location_overlay_color));
            return paint;
        }
    }
}
