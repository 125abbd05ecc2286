/*
 * Holds the enter and exit animation resources for the next activity transition and applies them
 * through overridePendingTransition. Callers choose a preset (side slide, vertical slide or none)
 * before calling overridePendingTransition. The default pair is right_slide_in with
 * left_slide_out, and it is swapped to left_slide_in with right_slide_out for right-to-left
 * layouts.
 */
package com.zalvidor.messaging.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zalvidor.messaging.R;

/**
 * Manages animation settings that take place during transition to activity.
 */
public class ActivitySlideAnimationManager {

    private int enterSlideIn = R.anim.right_slide_in;
    private int exitSlideOut = R.anim.left_slide_out;

    public ActivitySlideAnimationManager(Context context) {
        if(context.getResources().getConfiguration().getLayoutDirection() ==
                View.LAYOUT_DIRECTION_RTL){
            changeAnimationDirectionSideSlide();
        }
    }

    /**
     * Toggles between the two horizontal pairs. If the enter animation is left_slide_in it returns
     * to the default pair; otherwise, including after a vertical or no-animation preset, it sets
     * left_slide_in with right_slide_out.
     */
    public void changeAnimationDirectionSideSlide(){
        if(enterSlideIn == R.anim.left_slide_in){
            enterSlideIn = R.anim.right_slide_in;
            exitSlideOut = R.anim.left_slide_out;
        }else {
            enterSlideIn = R.anim.left_slide_in;
            exitSlideOut = R.anim.right_slide_out;
        }
    }

    public void changeAnimationDirectionSideSlideRightSlideIn(){
            enterSlideIn = R.anim.left_slide_in;
            exitSlideOut = R.anim.right_slide_out;
    }
    public void changeAnimationDirectionSideSlideLeftSlideIn() {
        enterSlideIn = R.anim.right_slide_in;
        exitSlideOut = R.anim.left_slide_out;
    }

    /**
     * A zero resource id makes overridePendingTransition play no animation for that side.
     */
    public void changeAnimationDirectionVerticalSlideOut(){
        enterSlideIn = 0;
        exitSlideOut = R.anim.top_slide_out;
    }
    public void changeAnimationDirectionVerticalSlideIn(){
        enterSlideIn = R.anim.bottom_slide_in;
        exitSlideOut = 0;
    }

    public void overridePendingTransition(Activity activity){
        activity.overridePendingTransition(enterSlideIn,exitSlideOut);
    }

    public void setNoAnimation() {
        enterSlideIn = 0;
        exitSlideOut = 0;
    }
}
