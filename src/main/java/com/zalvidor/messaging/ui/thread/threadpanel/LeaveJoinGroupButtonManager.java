package com.zalvidor.messaging.ui.thread.threadpanel;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.zalvidor.cs.internal.messaging.MessagingServiceManager;
import com.zalvidor.cs.internal.messaging.exception.MessagingApiException;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.ui.contacts.types.BaseContactsType;

import java.lang.ref.WeakReference;

/**
 * This class manages the leave/join button: it hides the button for single contacts,
 * otherwise it sets the button text and a callback for the button onClick press.
 */
public class LeaveJoinGroupButtonManager {
	
	private static final String TAG =  LeaveJoinGroupButtonManager.class.getSimpleName();
	
	private Button mButton;
	private BaseContactsType mContactType;
	private MessagingServiceManager mMessagingServiceManager;
	/**
	 * Held weakly so that this manager and the click listener it installs do not keep the activity
	 * alive.
	 */
	private WeakReference<ThreadPanelActivity> mThreadPanelActivity;
	private MsiAddress mMsiAddress;
	
	public LeaveJoinGroupButtonManager(Button button, BaseContactsType contactType, MsiAddress msiAddress, ThreadPanelActivity threadPanelActivity){
		mButton = button;
		mMsiAddress = msiAddress;
		mThreadPanelActivity = new WeakReference<ThreadPanelActivity>(threadPanelActivity);
		mMessagingServiceManager = threadPanelActivity.getMessagingServiceManager();
		mContactType = contactType;
	}
	
	/**
	 * Decide if click listener should be attached to the leave/join button
	 * based on the contact type
	 */
	public void manage(){
	  // Only the exact type name "Single" hides the button. Every other type, groups included,
	  // gets a label and a listener.
	  if("Single".equals(mContactType.getContactType())){
	      hideButton();
	  }else{
		  // show button
		  initView();
		  // set button listener
		  setOnButtonClickListener();
	  }
	}
	
	/**
	 * Update the label text depending on whether the group is ignored
	 */
	private void initView() {	
		try {
			// An ignored group offers "join"; a group that is not ignored offers "leave".
			if (mMessagingServiceManager.getMessaging().isGroupIgnored(mMsiAddress)) {
				showJoinButton();
			} else {
				showLeaveButton();
			}
		} catch (MessagingApiException e) {
			// If the state cannot be read, the button is hidden rather than showing a label that
			// may be wrong.
			Log.e(TAG, "Can't show leave/join button: " + e);
			hideButton();
		}
	}
	
	/**
	 * Show the join group button
	 */
	private void showJoinButton() {
		mButton.setText(mThreadPanelActivity.get().getString(R.string.join_group_button));
	}
	
	/**
	 * Show the leave group button
	 */
	private void showLeaveButton() {
		mButton.setText(mThreadPanelActivity.get().getString(R.string.leave_group_button));
	}

	/**
	 * Add a listener for the button click. It invokes the appropriate action based on
	 * the group's ignored state and sets the button to the opposite mode.
	 */
	private void setOnButtonClickListener() {
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {

					// The ignored state is read again from the service on each click, not inferred
					// from the current label.
					if (mMessagingServiceManager.getMessaging().isGroupIgnored(mMsiAddress)) {
						joinGroup();
					} else {
						leaveGroup();
					}

					// refresh members list
					mThreadPanelActivity.get().refreshJoinedMembers(mMsiAddress);
				} catch (MessagingApiException e) {
					Log.e(TAG, "Can't show leave/join button: " + e);
					hideButton();
				}
			}

		});
	}

	/**
	 * Join the group, also updates the button display to leave group.
	 * @throws MessagingApiException 
	 */
	private void joinGroup() throws MessagingApiException {
		// The label changes before the service call. If the call throws, the listener's catch
		// hides the button and the member list is not refreshed.
		showLeaveButton();
		mMessagingServiceManager.getMessaging().setGroupUnignored(mMsiAddress);
	}
	
	/**
	 * Leave the group, also updates the button display to join group.
	 * @throws MessagingApiException 
	 */
	private void leaveGroup() throws MessagingApiException {
		// As with joining, the label is switched first and the service call may still fail
		// afterwards.
		showJoinButton();
		mMessagingServiceManager.getMessaging().setGroupIgnored(mMsiAddress);
	}

	private void hideButton(){
		mButton.setVisibility(View.GONE);
	}
}
