/*
 * Ties the ICE icon to the IceActionOverlay in the same activity: it injects the recipient address
 * at construction, toggles the overlay on each icon tap and hides it again when the overlay
 * reports a completed action. The icon is turned 90 degrees while the overlay is shown and back to
 * 0 when it is hidden.
 */
package com.zalvidor.messaging.ui.thread;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.messaging.R;

public class IceOverlayHelper implements IceActionOverlay.OnIceActionCompletedListener{
	private IceActionOverlay iceOverlayActions;
	private Animation animRotateRight;
	private Animation animRotateLeft;
	private View iceIconView;

	@SuppressWarnings("unused")
	private IceOverlayHelper() {
	}

	public IceOverlayHelper(final Activity activity, MsiAddress recipientAddress) {
		animRotateRight = AnimationUtils.loadAnimation(activity, R.anim.rotate_90_right);
		animRotateLeft = AnimationUtils.loadAnimation(activity, R.anim.rotate_90_left);
		iceOverlayActions = (IceActionOverlay) activity.findViewById(R.id.ice_actions_overlay);
		iceOverlayActions.injectAddress(recipientAddress);
		iceOverlayActions.setOnVisibilityChangeListener(this);
	}
	
	public void onActionIce(View iceIconView){
		this.iceIconView = iceIconView;
		// Any visibility other than GONE, including INVISIBLE, counts as shown and leads to
		// hiding.
		if(View.GONE == iceOverlayActions.getVisibility()){ 
			showOverlay(iceIconView);
		}else {
			hideOverlay(iceIconView);
		}
	}

	public void showOverlay(final View iceIconView) {
		if(iceOverlayActions.getVisibility() != View.VISIBLE){
			iceIconView.startAnimation(animRotateRight);
			// Once the rotate animation's duration has passed, the animation is cleared and the
			// rotation is set on the view itself, so the icon keeps its 90 degree angle instead of
			// snapping back.
			iceIconView.postOnAnimationDelayed(new Runnable() { 
				@Override
				public void run() {
					iceIconView.clearAnimation();
					iceIconView.setRotation(90); // rotate +90
				}
			}, animRotateRight.computeDurationHint());
			iceOverlayActions.showIceOverlay();
		}
	}

	void hideOverlay(final View iceIconView) {
		if(View.GONE != iceOverlayActions.getVisibility()){
			iceOverlayActions.hideIceOverlay();
			iceIconView.startAnimation(animRotateLeft);
			iceIconView.postOnAnimationDelayed(new Runnable() { 
				@Override
				public void run() {
					iceIconView.clearAnimation();
					iceIconView.setRotation(0); // rotate back to 0
				}
			}, animRotateLeft.computeDurationHint());	
		}
	}

	@Override
	public void onIceActionCompleted() {
		// Null until onActionIce has run once, in which case there is no icon to rotate back.
		if(iceIconView != null){
			hideOverlay(iceIconView);
		}
	}
}
