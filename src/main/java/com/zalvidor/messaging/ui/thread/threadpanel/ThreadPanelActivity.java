package com.zalvidor.messaging.ui.thread.threadpanel;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.inject.Inject;
import com.zalvidor.cs.internal.messaging.IMessagingServiceListener;
import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.ServerConnectionState;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.ui.contacts.Contact;
import com.zalvidor.messaging.ui.contacts.ContactsListFragment;
import com.zalvidor.messaging.ui.contacts.types.BaseContactsType;
import com.zalvidor.messaging.ui.contacts.types.ContactTypesManager;
import com.zalvidor.messaging.ui.conversations.ConversationsListController;
import com.zalvidor.messaging.ui.main.BaseActivity;
import com.zalvidor.messaging.ui.thread.IceActionOverlay;
import com.zalvidor.messaging.ui.thread.IceOverlayHelper;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;

/**
 * This is the activity that shows details for a given chat.
 *
 */
@ContentView(R.layout.thread_panel)
public class ThreadPanelActivity extends BaseActivity implements ContactsListFragment.ContactsListFragmentCallback, IceActionOverlay.OnIceActionCompletedListener,
		IMessagingServiceListener {
	
	/**
	 * Injected by RoboGuice.
	 */
	@Inject
	private ConversationsListController mController;
	
	private MsiAddress msiAddress;
	private ArrayList<String> mJoinedMembers;
	private NotificationToggleFragment mNotificationFragment;
	private ContactsListFragment mContactsListFragment;
	private IceOverlayHelper iceOverlayHelper;
	private LeaveJoinGroupButtonManager mLeaveJoinGroupButtonManager;
	
	private static final String TAG = "ThreadPanelActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Intent extras must be present 
		String contactTypeName = ContactsListFragment.getContactTypeFromBundle( getIntent().getExtras() );
		Contact contactParent = ContactsListFragment.getParentContactDataFromBundle( getIntent().getExtras() );
		msiAddress = ContactsListFragment.getAddressFromBundle( getIntent().getExtras() );
		// Members are fetched once here and passed to the list fragment. They are only fetched
		// again through refreshJoinedMembers.
		mJoinedMembers = JoinedMembersHelper.getJoinedMembers(msiAddress, getMessagingServiceManager());
		
		// A new bundle is built, rather than reusing the intent extras, because the fragment also
		// needs the joined members list.
		Bundle bundle = new Bundle();
		// add the same extras for contacts list fragment
		ContactsListFragment.putContactTypeToBundle( bundle,  contactTypeName);
		ContactsListFragment.putParentContactDataToBundle( bundle,  contactParent);
		ContactsListFragment.putAddress( bundle, msiAddress );
		ContactsListFragment.putJoinedMembers( bundle, mJoinedMembers );
		
		// Built from the same type name, parent, and address that the list fragment receives, so
		// the title matches the list.
		final BaseContactsType contactType = new ContactTypesManager().createContactByType(contactTypeName, contactParent, msiAddress);
		
		// The fragments are committed here and attached by onStart, so the list view exists when
		// onResume enables it.
		initListFragment(bundle);
		initNotificationFragment(msiAddress.getMessagingUnsId());
		initLeaveJoinButton(contactType, msiAddress);
		setUpNavigation(contactType.getActivityTitle(this));
		iceOverlayHelper = new IceOverlayHelper(this, msiAddress);
	}
	
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.thread_panel_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
		case R.id.action_ice:
			final View iceIconView = findViewById(R.id.action_ice);
			iceOverlayHelper.onActionIce(iceIconView);
			break;
		case R.id.action_add_members:
			onActionAddMembers();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onIceActionCompleted() {
		// do not need additional actions here
	}
	
	/**
	 * Common logic for starting 'Add Members' activity.
	 */
	private void onActionAddMembers() 
	{
		// The list holds only this chat's own address, which becomes the starting member set of
		// the next screen.
		final List<MsiAddress> groupMembers = new ArrayList<MsiAddress>(1);
		groupMembers.add(msiAddress);
		
		// Only an application group gets members added to the existing conversation. Any other
		// address starts a new message that includes this address.
		if(Messaging.AddressColumns.AddressType.ADDRESS_TYPE_APPLICATION_GROUP.equals(msiAddress.getAddressType()))
		{
			Log.d(TAG, "menu-> request add members to existing group");
			new ConversationsListController.
				Builder(this).
				withAddresses(groupMembers).
				requestAddMembersActivity().
				withSipRise(false).
				startActivity();
		} 
		else 
		{
			Log.d(TAG, "menu-> request new application group");
			new ConversationsListController.
				Builder(this).
				withAddresses(groupMembers).
				requestNewMessageActivity().
				startActivity();
		}
	}
	
	/**
	 * Refresh joined members which will update view for membership changes
	 */
	public void refreshJoinedMembers(MsiAddress msiAddress){
		// The stored list is replaced, not merged, and the fragment redraws from the new list.
		mJoinedMembers = JoinedMembersHelper.getJoinedMembers(msiAddress, getMessagingServiceManager());
		mContactsListFragment.refreshList(mJoinedMembers);
	}

    /**
     * Initialize contacts menu list fragment.
     */
	private void initListFragment(Bundle bundle){
		// Add the fragment to the 'contacts_fragment_container'
		mContactsListFragment = new ContactsListFragment();
		// put extras to the fragment arguments and init fragment
		mContactsListFragment.setArguments( bundle );
	    replaceFragment(mContactsListFragment, R.id.contacts_fragment_container, getString(R.string.contacts_list_tag));
	}
	
	private void initNotificationFragment(String unsId){
		Bundle bundle = new Bundle();
		// put extras to the fragment arguments
		bundle.putString(NotificationToggleFragment.UNS_ID_ADDRESS_ARG, unsId );		
		// create fragment
		mNotificationFragment = new NotificationToggleFragment(); 
		// init arguments for
		mNotificationFragment.setArguments( bundle );
		
		replaceFragment( mNotificationFragment, R.id.notification_toggle_fragment, getString(R.string.notification_fragment_tag));		
	}
	
	/**
	 * Initialize the leave or join button; the button is hidden until the messaging service
	 * connects and its manager reads the group's state.
	 * 
	 * @param contactType The contact type
	 * @param msiAddress address of contact
	 */
	private void initLeaveJoinButton(final BaseContactsType contactType, final MsiAddress msiAddress){
		final Button leaveJoinButton = (Button) findViewById(R.id.leave_join_button);
		
	    leaveJoinButton.setVisibility(View.GONE);
	    mLeaveJoinGroupButtonManager = new LeaveJoinGroupButtonManager(leaveJoinButton, contactType, msiAddress, this);
	}
	
	private void replaceFragment( Fragment fragment, int id, String tag ) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction =
				fragmentManager.beginTransaction();

		transaction.replace( id, fragment, tag );
		// The commit is asynchronous and happens only from onCreate, before any state is saved.
		transaction.commit();
	}
	
	@Override
	public boolean onNavigateUp() {
		// Up and Back both finish with the custom exit animation instead of the default
		// navigation.
		exitActivity();
		return true;
	}
	
	@Override
	public void onBackPressed(){
		exitActivity();
	}
	
	public void exitActivity() {
		finish();
		// Runs after finish so it overrides the default close transition.
		exitActivityAnimation();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// re-enable the list, which is disabled when a member is clicked,
		// if a user moves back and clicks again.
		mContactsListFragment.getListView().setEnabled(true);
		getMessagingServiceManager().getServiceController().addConnectionListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		getMessagingServiceManager().getServiceController().removeConnectionListener(this);
	}

	/**
	 * The joined members read in onCreate are empty while the service is not yet bound, so they
	 * are read again here, and the leave or join button shows the group's state.
	 */
	@Override
	public void onServiceConnected() {
		refreshJoinedMembers(msiAddress);
		findViewById(R.id.leave_join_button).setVisibility(View.VISIBLE);
		mLeaveJoinGroupButtonManager.manage();
	}

	@Override
	public void onServerStateChange(ServerConnectionState newState) {
		// do nothing
	}

	@Override
	public void onServiceDisconnected() {
		// do nothing
	}

	/**
	 * Handles clicks on members from the list.
	 */
	@Override
	public void onContactListItemClick(final Contact clickedContact) {
		// Disabled so a second tap cannot start another thread launch. onResume enables the list
		// again.
		mContactsListFragment.getListView().setEnabled( false );
		// go to the chat with the clicked contact
		mController.startThreadActivitySlideAnimation(clickedContact, true);
	}


	/**
	 * Opens another panel for the clicked contact on top of this one; going back returns here.
	 */
	@Override
	public void onContactListItemDetailsClick(final Contact clickedContact) {
		// go to their details
		JoinedMembersHelper.showThreadPanelActivityWithAnimation(this, clickedContact.getMsiAddress());
	}
}
