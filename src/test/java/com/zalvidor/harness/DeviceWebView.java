package com.zalvidor.harness;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The device's web view under Robolectric, whose own web view measures and lays out to nothing: it takes
 * the room that its layout gives it, as the web engine does (what a page draws, Robolectric does not draw). Used
 * by the classes that declare it in their @Config shadows (the start command, the tests of the map
 * panel).
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

    @RealObject
    private WebView mView;

    @Implementation
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ReflectionHelpers.callInstanceMethod(View.class, mView, "setMeasuredDimension",
                ClassParameter.from(int.class, View.getDefaultSize(0, widthMeasureSpec)),
                ClassParameter.from(int.class, View.getDefaultSize(0, heightMeasureSpec)));
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = mView.getLeft() != left || mView.getTop() != top || mView.getRight() != right
                || mView.getBottom() != bottom;
        mView.setLeft(left);
        mView.setTop(top);
        mView.setRight(right);
        mView.setBottom(bottom);
        return changed;
    }
}
