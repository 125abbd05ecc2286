/*
 * New-message screen built on the recipient picker: it adds a send-message fragment in the bottom
 * container and can prefill the message text from an intent extra. onCreate lets the base class
 * build the recipient and contacts fragments, then stores the requested text, adds the send
 * fragment and finally loads incoming recipients. Through the callback it reports the stored text,
 * no thread and no initially visible container or raised input, and closes the screen once a
 * message is sent. Scrolling the contact list or switching contact type collapses the send
 * fragment's input panel.
 */
package com.zalvidor.messaging.ui.newmessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.zalvidor.cs.internal.messaging.model.MsiThread;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.ui.send.SendMessageFragment;

import roboguice.inject.ContentView;

/**
 * Activity for showing list of recipients
 * and creating new message
 */
@ContentView(R.layout.recipients_contacts_activity)
public class NewMessageActivity extends ContactsContainerActivity implements SendMessageFragment.SendMessageFragmentCallback {

    private static final String TAG = NewMessageActivity.class.getSimpleName();

    private SendMessageFragment mSendMessageFragment;
    /**
     * Null unless the intent carried a non-empty compose text; returned by getMessageText.
     */
    private String requestedMessageText = null;

    @Override
	protected void setUpNavigation() {
		setUpNavigation(getResources().getString(R.string.title_new_message));
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
      	// Read before the send fragment is created, so the text is already stored when that
      	// fragment asks for it.
      	readRequestedTextFromIntent(getIntent());
    
        mSendMessageFragment = new SendMessageFragment();
        replaceFragment(R.id.bottom_fragment_container, mSendMessageFragment, 
                getString(R.string.contacts_activity_bottom_container_tag));
        
        // Last step, because loading addresses needs the recipient and list fragments created by
        // super.onCreate.
        loadIncomingAddress();
    }

    @Override
    public boolean isContainerVisibleAtStart() {
    	return false;
    }
    
    @Override
    public boolean isSipRaisedAtStartBySendMessageFragment() {
        return false;
    }
    
    @Override
    public  String getMessageText() {
        return this.requestedMessageText;
    }

	/**
	 * Returns null; this screen supplies no existing thread.
	 */
	@Override
	public MsiThread getThread() {
		
		return null;
	}
	
	/**
	 * Sending closes the screen, leaving nothing on it to edit.
	 */
	@Override
	public void onMessageSent() {
		finish();
	}


    
	@Override
	protected void onScrollStateChanged() {
		// Both base-class hooks collapse the input panel; mSendMessageFragment is set in onCreate,
		// before these hooks can fire.
		mSendMessageFragment.collapseInputPanel();
	}

	@Override
	protected void onContactsTypeChanged(String newContactType) {
		mSendMessageFragment.collapseInputPanel();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			startParentActivity(false);

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Stores text from an incoming intent and display it to the user, so that the user does not need to write the message from scratch.
	 * @param intent the incoming intent
	 */
    protected void readRequestedTextFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        
        if (extras != null) {
            String requestedTextFromIntent = extras.getString("com.zalvidor.messaging.intent.COMPOSE_MESSAGE_TEXT_EXTRA");
            // Null or empty text is ignored, so requestedMessageText stays null.
            if ( ( requestedTextFromIntent != null ) && ( !requestedTextFromIntent.isEmpty() ) ) {
                 setMessageText(requestedTextFromIntent);
            }
        }
    }
    
    public void setMessageText(String requestedText) {
        this.requestedMessageText = requestedText;
    }
}
