package com.zalvidor.messaging.ui.contacts;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView for short avatar initials that steps its text size up or down until the text nearly
 * fills the view.
 */
public class AvatarTextView extends TextView {

    private static final float ADDITIONAL_LINE_SPACING = 0;
    private static final float SPACING_MULTIPLIER = 1;
    private static final int MAX_TEXT_LENGTH = 2;
    /**
     * Pixels of slack: growing stops once either axis has no more than this to spare.
     */
    private static final int THRESHOLD = 4;
    private static final int TEXT_SIZE_INCREMENT_STEP = 2;
    private float targetTextSize;
    private float measuredTextWidth;
    private int textHeight;

    public AvatarTextView(Context context) {
        this(context, null);
    }

    public AvatarTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Skips the resize when the size did not change. onLayout resizes again on every layout
        // pass anyway.
        if (w != oldw || h != oldh) {
            resizeText(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The limits exclude compound padding so the text fits the content area.
        final int widthLimit = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        final int heightLimit = bottom - top - getCompoundPaddingBottom() - getCompoundPaddingTop();
        resizeText(widthLimit, heightLimit);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
        final int before, final int after) {
        resizeText(getWidth(), getHeight());
    }

    private void resizeText(final int width, final int height) {
        CharSequence text = getText();
        // Do not resize if the view does not have dimensions or there is no text
        if (text == null || text.length() == 0 || height <= 0 || width <= 0) {
            return;
        }

        // Start from the pre-configured text size of the TextView and adjust it
        // step by step until the text fits closely within the TextView dimensions.
        if(text.length() > MAX_TEXT_LENGTH){
            // Over two characters, only the first is used to measure height. Width is still
            // measured on the full getText().
            text = text.subSequence(0,1);
        }

        targetTextSize = getTextSize();
        textHeight = getTextHeight(text, width, targetTextSize);
        measuredTextWidth = getPaint().measureText(getText(), 0, getText().length());
        // Each pass moves the size by 2 px. It shrinks while either dimension overflows, grows
        // while both have more than THRESHOLD spare, and stops otherwise.
        for (; ; ) {
            int heightDifference = height - textHeight;
            int widthDifference = (int)(width - measuredTextWidth);
            // Ensure the text will fit into the layout before we finish
            if (heightDifference < 0 || widthDifference < 0) {
               tryToFit(-TEXT_SIZE_INCREMENT_STEP,text,width);
            }else if(heightDifference > THRESHOLD && widthDifference > THRESHOLD){
                tryToFit(TEXT_SIZE_INCREMENT_STEP,text,width);
            }else {
                break;
            }
        }
        // getTextSize() is in pixels, so the result is applied in px as well.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
        setLineSpacing(ADDITIONAL_LINE_SPACING, SPACING_MULTIPLIER);
    }

    private void tryToFit(int difference,CharSequence text,int width) {
        // The current size is applied before measuring, so the width reflects the size before this
        // step while the height uses the new one.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
        measuredTextWidth = getPaint().measureText(getText(), 0, getText().length());
        targetTextSize = targetTextSize + difference;
        textHeight = getTextHeight(text, width, targetTextSize);
    }

    /**
     * Returns the height of the given text laid out with the given width and font size.
     *
     * @param source        text to measure
     * @param textViewWidth width available for the text
     * @param textSize      font size used for the measurement
     * @return height of the laid out text
     */
    private int getTextHeight(CharSequence source, int textViewWidth, float textSize) {
        // Measures with a copy so the trial size does not change the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(textSize);
        StaticLayout layout =
            new StaticLayout(source, paint,
                textViewWidth, Layout.Alignment.ALIGN_NORMAL,
                SPACING_MULTIPLIER, ADDITIONAL_LINE_SPACING, true);
        return layout.getHeight();
    }
}
