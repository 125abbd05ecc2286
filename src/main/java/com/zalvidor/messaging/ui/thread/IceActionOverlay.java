/*
 * Presents a three-action overlay (call, find on map, push-to-talk) for one messaging address and
 * reports back after any tap. The owner first calls injectAddress, which resolves the display
 * name, binds the icon and label inside each action view, and then enables or greys out each
 * action depending on what the device can handle. A click on an action launches the matching map
 * intent or PTT call, and every click that reaches onClick, whether it matched an action or not,
 * notifies the listener registered through setOnVisibilityChangeListener. showIceOverlay and
 * hideIceOverlay only fade the view in or out and set its visibility; they leave the actions
 * untouched.
 */
package com.zalvidor.messaging.ui.thread;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.helper.MsiAddressHelper;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.common.utils.IceMpttTxInterface;

import java.lang.ref.WeakReference;
import java.util.List;

public class IceActionOverlay extends LinearLayout implements View.OnClickListener{
	
	private static final String TAG = IceActionOverlay.class.getSimpleName();
	private MsiAddress address;
	private View actionCallView;
	private View actionMapView;
	private View actionPttView;
	private ImageView callIcon;
	private ImageView mapIcon;
	private ImageView pttIcon;
	private TextView callText;
	private TextView mapText;
	private TextView pttText;
	/**
	 * Starts empty so that the first getContactDisplayName call fills it from the content
	 * resolver; later calls reuse this cached value.
	 */
	private String addressDisplayName = "";
	/**
	 * Held weakly so the overlay does not keep its listener alive; onClick reads it without a null
	 * check, so a listener must be set before the first click.
	 */
	private WeakReference<OnIceActionCompletedListener> actionCompletedListenerRef;
	
	public IceActionOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	/**
	 * Must run after the layout holding the three action views has been inflated, since they are
	 * looked up by id, and before any click, since onClick reads the stored address.
	 */
	public void injectAddress(MsiAddress address){
		this.address = address;
		initializeIceOverlayUiElements();
		initalizeIceActions();
	}
	
	private void initializeIceOverlayUiElements() {
		// The name is resolved before the labels are built so all three share it; the PTT label
		// puts it on a new line instead of after a space.
		addressDisplayName = getContactDisplayName(getContext());
		actionCallView = findViewById(R.id.ice_action_call);
		actionMapView = findViewById(R.id.ice_action_map);
		actionPttView = findViewById(R.id.ice_action_ptt);
		callIcon = (ImageView)actionCallView.findViewById(R.id.ice_action_icon);
		mapIcon = (ImageView)actionMapView.findViewById(R.id.ice_action_icon);
		pttIcon = (ImageView)actionPttView.findViewById(R.id.ice_action_icon);
		mapIcon.setImageDrawable(getResources().getDrawable(
				 R.drawable.ic_location)); 
		callIcon.setImageDrawable(getResources().getDrawable(
				 R.drawable.ic_call)); 
		pttIcon.setImageDrawable(getResources().getDrawable(
				 R.drawable.ic_ptt)); 
		callText = (TextView)actionCallView.findViewById(R.id.ice_action_text);
		mapText = (TextView)actionMapView.findViewById(R.id.ice_action_text);
		pttText = (TextView)actionPttView.findViewById(R.id.ice_action_text);
		callText.setText(getResources().getString(R.string.call) + " " + addressDisplayName);
		mapText.setText(getResources().getString(R.string.find) + " " + addressDisplayName);
		pttText.setText(getResources().getString(R.string.ptt) + "\n" + addressDisplayName);
	}


	private void initalizeIceActions() {
		// Reads the dimmed alpha once and hands it to each enable step, which either wires the
		// action view to onClick or disables it and applies this alpha to its icon and label.
		float disableAlpha = getDisabledItemAlpha(getContext());
		// Registering the overlay itself means a tap on its background also reaches onClick,
		// matches no action and still notifies the listener, which lets the owner dismiss the
		// overlay.
		setOnClickListener(this);
		enableCallIfSuported(disableAlpha);
		enableMapIfSupported(disableAlpha);
		enablePttIfSupported(disableAlpha);
	}


	private void enablePttIfSupported(float disableAlpha) {
		if(IceMpttTxInterface.isPttApplicationAvailable(getContext())){
			actionPttView.setOnClickListener(this);
			actionPttView.setEnabled(true);
		} else {
			actionPttView.setEnabled(false);
			pttIcon.setAlpha(disableAlpha);
			pttText.setAlpha(disableAlpha);
		}
	}
	
	private void enableMapIfSupported(float disableAlpha) {
		if(isIceMappingApplicationInstalled(getContext())){
			actionMapView.setOnClickListener(this);
		} else {
			actionMapView.setEnabled(false);
			mapIcon.setAlpha(disableAlpha);
			mapText.setAlpha(disableAlpha);
		}
	}
	
	private void enableCallIfSuported(float disableAlpha) {
		if(isCallSupported()){
			actionCallView.setOnClickListener(this);
		} else{
			actionCallView.setEnabled(false);
			callIcon.setAlpha(disableAlpha);
			callText.setAlpha(disableAlpha);
		}
	}


	/**
	 * Returning false sends enableCallIfSuported down its disabling branch, so the call item is
	 * shown dimmed and gets no click listener.
	 */
	private boolean isCallSupported() {
		return false;
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.equals(actionCallView)){
			Log.d(TAG, "onClick: call");
		} else if(v.equals(actionMapView)){
			Log.d(TAG, "onClick: map" + address.getMessagingUnsId());
			showResourceOnMap(address);
		}else if (v.equals(actionPttView)){
			Log.d(TAG, "onClick: ptt" + address.getMessagingUnsId());
			startPttCall(address);
		}
		// Runs after each click, including ones that match no action view, so the listener hears
		// about every tap the overlay receives.
		OnIceActionCompletedListener listener = actionCompletedListenerRef.get();
		if(listener != null){
			listener.onIceActionCompleted();
		}
	}

	public void showIceOverlay() {
		Animation slideDown = AnimationUtils.loadAnimation(getContext(),
				R.anim.fade_in);
		startAnimation(slideDown);
		setVisibility(VISIBLE);
	}

	public void hideIceOverlay() {
		Animation slideDown = AnimationUtils.loadAnimation(getContext(),
				R.anim.fade_out);
		startAnimation(slideDown);
		setVisibility(GONE);
	}
	
	/**
	 * Reads a float dimension resource, resolving any resource references, to get the opacity used
	 * for unavailable actions.
	 */
	private float getDisabledItemAlpha(Context context) {
		TypedValue outValue = new TypedValue();
		context.getResources().getValue(R.dimen.disabled_item_alpha, outValue, true);
		return outValue.getFloat();
	}
	
	/**
	 * Uses the same action and default category that showResourceOnMap starts, so the map action
	 * is enabled only when at least one activity can receive that intent.
	 */
	private boolean isIceMappingApplicationInstalled(Context context) {
		Intent intent = new Intent(
				"com.zalvidor.mapping.intent.FIND_RESOURCE_ON_MAP");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> handlingActivitiesList = context.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_ALL);
		// if TRUE then this is showing that there is application that can
		// handle intent
		return !handlingActivitiesList.isEmpty();
	}
	
	private void showResourceOnMap(MsiAddress address) {
		Log.d(TAG, "showResourceOnMap: for address" + address.getMessagingUnsId());
		Intent intent = new Intent(
				"com.zalvidor.mapping.intent.FIND_RESOURCE_ON_MAP");
		intent.putExtra(
				"com.zalvidor.mapping.intent.SHOW_UNS_RESOURCE_ADDRESS_EXTRA",
				address.getMessagingUnsId());

		intent.putExtra(
				"com.zalvidor.mapping.intent.RESOURCE_DISPLAY_NAME_EXTRA",
				getContactDisplayName(getContext()));

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK is added because the intent is started from the view's context rather than from
		// an explicit activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}
	
	/**
	 * Application groups are checked before the address type; an address whose type is neither
	 * user nor static group starts no call.
	 */
	private void startPttCall(MsiAddress address) {
		if (address.isApplicationGroup()) {
			IceMpttTxInterface.startPttCallForApplicationGroup(getContext(),
					address);

		} else if (Messaging.AddressColumns.AddressType.ADDRESS_TYPE_USER
				.equals(address.getAddressType())) {
			IceMpttTxInterface.startPttCallForUser(getContext(),	address);
		}

		else if (Messaging.AddressColumns.AddressType.ADDRESS_TYPE_STATIC_GROUP
				.equals(address.getAddressType())) {
			IceMpttTxInterface.startPttCallForStaticGroup(getContext(), address);
		}
	}
	
	/**
	 * Looks the name up only while the cached value is null or empty, so a lookup that returned
	 * empty is retried on the next call.
	 */
	private String getContactDisplayName(Context context) {
		if (TextUtils.isEmpty(addressDisplayName)) {
			addressDisplayName = MsiAddressHelper.getNameFromMsiAddress(
					context.getContentResolver(), address);
		}

		return addressDisplayName;
	}
	
	public void setOnVisibilityChangeListener(OnIceActionCompletedListener visibilityChangeListener){
		actionCompletedListenerRef = new WeakReference<IceActionOverlay.OnIceActionCompletedListener>(visibilityChangeListener);
	}
	
	public interface OnIceActionCompletedListener{
		public void onIceActionCompleted();
	}
}
