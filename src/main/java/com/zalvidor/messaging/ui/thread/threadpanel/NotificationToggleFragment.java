package com.zalvidor.messaging.ui.thread.threadpanel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zalvidor.messaging.R;

import roboguice.fragment.provided.RoboFragment;

/**
 * Fragment class with the ability to disable and enable notifications for a given thread.
 */
public class NotificationToggleFragment extends RoboFragment {
	/**
	 * The string that denotes the UNS ID in the Arguments for this fragment.
	 */
	public static final String UNS_ID_ADDRESS_ARG = "uns_address";
	private String mUnsId;
	private Switch mToggle;
	private ToggleNotificationProperties mToggleNotificationProperties;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// The arguments must contain the UNS ID under UNS_ID_ADDRESS_ARG; the hosting activity
		// always supplies it.
		mUnsId = getArguments().getString(UNS_ID_ADDRESS_ARG);
		// Constructing this also runs the preferences upgrade, so the stored state read below is
		// already migrated.
		mToggleNotificationProperties = new ToggleNotificationProperties(getActivity());
		
		// inflate layout with the switch
		final View view = inflater.inflate(R.layout.notification_toggle, container, false);
		
		mToggle = (Switch) view.findViewById(R.id.notification_toggle);

		mToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				onToggle(isChecked);
			}
		});

		// The listener is attached before this call. If the stored state differs from the switch's
		// current state, onToggle fires and writes the same value back.
		mToggle.setChecked(mToggleNotificationProperties.isNotificationEnabled(mUnsId));
		return view;
	}
	
	/**
	 * Enable or disable notifications depending on value.
	 * @param value If true, notifications are enabled, otherwise they are disabled.
	 */
  private void onToggle(final boolean value) {
	  if (value) {
		  mToggleNotificationProperties.enableNotification(mUnsId);
	  } else {
		  mToggleNotificationProperties.disableNotification(mUnsId);
	  }
  }
}
