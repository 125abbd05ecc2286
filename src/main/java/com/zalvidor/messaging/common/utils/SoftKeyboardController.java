/*
 * Shows or hides the soft keyboard for a view and estimates keyboard height as a fixed share of
 * the visible screen. The activity is held through a weak reference, so a controller does not keep
 * it alive, and its methods do nothing once it has been collected. The static helpers build a
 * short-lived controller for each call.
 */
package com.zalvidor.messaging.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

public class SoftKeyboardController {

    private final InputMethodManager inputMethodManager;

    private static final float ESTIMATED_KEYBOARD_SIZE_FACTOR = 0.44f;

    private final WeakReference<Activity> mWeakActivity;


    /**
     * Uses the bottom of the window's visible display frame as the screen height. Example: a
     * bottom of 1920 gives 0.44 times 1920, about 844.8, which is truncated to 844.
     */
    public static int estimateKeyboardHeight(Activity activity) {
        Rect r = new Rect();
        View rootview = activity.getWindow().getDecorView();
        rootview.getWindowVisibleDisplayFrame(r);
        final float screen_height = r.bottom;
        return (int) (ESTIMATED_KEYBOARD_SIZE_FACTOR * screen_height);
    }

    public static void showKeyboard(Activity activty, View inputView){
        new SoftKeyboardController(activty).showKeyboard(inputView);
    }

    public static void hideKeyboard(Activity activty, View inputView){
        new SoftKeyboardController(activty).hideKeyboard(inputView);
    }

    public SoftKeyboardController(Activity activity) {
        super();
        mWeakActivity = new WeakReference<Activity>(activity);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void hideKeyboard(View v) {

        Activity activity = this.mWeakActivity.get();
        if (activity == null)
            return;

        // Besides hiding the keyboard now, this sets the window's soft input mode so that the
        // keyboard is hidden again when the window gets input focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void showKeyboard(View inputView){

        Activity activity = this.mWeakActivity.get();
        if (activity == null)
            return;
		// Sets the window mode to always visible so the keyboard is requested again on focus, then
		// asks for it right away for the given view.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        inputMethodManager.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
    }
}
