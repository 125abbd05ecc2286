package com.zalvidor.messaging.ui.thread.threadpanel;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.zalvidor.cs.internal.messaging.MessagingServiceManager;
import com.zalvidor.cs.internal.messaging.exception.MessagingApiException;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.mgm.MgmContract;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;
import com.zalvidor.messaging.ui.contacts.Contact;
import com.zalvidor.messaging.ui.contacts.ContactsListFragment;
import com.zalvidor.messaging.ui.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class responsible for handling joined members 
 */
public class JoinedMembersHelper {
	
	private static final String TAG = JoinedMembersHelper.class.getSimpleName();
	
	/**
	 * Private constructor; this helper class is not meant to be instantiated.
	 */
	private JoinedMembersHelper(){}
	
	/**
	 * Method used to initiate and manage the intent for the ThreadPanelActivity.
	 * It includes starting extras for the ContactsListFragment, which is created
	 * based on the MsiAddress (group or single)
	 * @param baseActivity to start activity from
	 * @param msiAddress of the contact to be shown
	 */
	public static void showThreadPanelActivity( final BaseActivity baseActivity, MsiAddress msiAddress ) 
	{
		final Intent intent = new Intent( baseActivity, ThreadPanelActivity.class );
		final Bundle bundle = new Bundle();

		// Group addresses use the "GroupMembersType" list type. Every other address falls through
		// to "Single".
		if ( msiAddress.isAnyGroup() ) {
			// Put related MgmGroup contact to the bundle for later extraction by ThreadPanelActivity
			ContactsListFragment.putContactTypeToBundle( bundle, "GroupMembersType" );
			// show thread panel for group
			final MgmGroup mgmGroup = getParentGroup( msiAddress.getMessagingUnsId(), baseActivity.getContentResolver() );
			// If no group row matches the UNS ID, the bundle carries no parent contact, only the
			// type and the address.
			if ( mgmGroup != null ) {
				final Contact contact = Contact.createContactFromMgmObject( baseActivity.getContentResolver(), mgmGroup );
				ContactsListFragment.putParentContactDataToBundle( bundle, contact );
			}
			ContactsListFragment.putAddress( bundle, msiAddress );
		} else {
			// single
			ContactsListFragment.putContactTypeToBundle( bundle, "Single" );
			ContactsListFragment.putAddress( bundle, msiAddress );
		}
		intent.putExtras( bundle );

		// The extras must be complete before this call; later changes to the bundle do not reach
		// the started activity.
		baseActivity.startActivity( intent );
	}
	
	/**
	 * Method used to start the thread panel and apply the activity slide transition.
	 * @param baseActivity
	 * @param msiAddress
	 */
	public static void showThreadPanelActivityWithAnimation(final BaseActivity baseActivity, final MsiAddress msiAddress)
	{
		JoinedMembersHelper.showThreadPanelActivity(baseActivity, msiAddress);
        // Must run right after startActivity so the slide transition replaces the default one for
        // that launch.
        baseActivity.getActivitySlideAnimationManager().overridePendingTransition(baseActivity);
	}
	
	/**
	 * Get an MgmGroup with the given UNS ID, if present in DB.
	 * @param unsId ID to look for.
	 * @param cr Content resolver to use for this query.
	 * @return MgmGroup which was found or null.
	 */
	private static MgmGroup getParentGroup(final String unsId, final ContentResolver cr) {
		MgmGroup mgmGroup = null;
		// The UNS ID is passed as a bound argument, so it is never parsed as SQL. If several rows
		// match, only the first is used.
		final Cursor cursor = cr.query(
			MgmContract.MgmGroups.CONTENT_URI,
			null,
			"uns_id=?",
			new String[] { unsId },
			null );
		// A null cursor is treated like no match, so the method returns null.
		if ( cursor != null ) {
			try {
				if ( cursor.moveToFirst() ) {
					mgmGroup = MgmGroup.getFromCursor( cursor );
				}
			} finally {
				// Closed in finally so the cursor is released even when getFromCursor throws.
				cursor.close();
			}
		}
		
		return mgmGroup;
	}
	
	/**
	 * Gets the JIDs of the joined members of this conversation and
	 * returns an ArrayList containing them all as Strings.
	 * 
	 * @return The joined group members.
	 */
	public static ArrayList<String> getJoinedMembers(MsiAddress msiAddress, MessagingServiceManager msiManager) {
		// Avoids null pointer exception
		if (msiAddress == null) {
			// A null address gives an empty, modifiable list, never null, so callers can pass the
			// result on directly.
			return new ArrayList<String>();
		}
		final ArrayList<String> argumentsList;
		if (msiAddress.isAnyGroup()) {
			argumentsList = getJoinedConversationMembersAsArrayList(msiAddress, msiManager);
		} else {
			// A single contact's list holds exactly one entry: its own messaging JID.
			argumentsList = new ArrayList<String>(1);
			argumentsList.add(msiAddress.getMessagingJid());
		}
		
		return argumentsList;
	}
	
	/**
	 * Get a list of all members in this group, formatted as jid
	 * @return A list of JIDs
	 */
	private static ArrayList<String> getJoinedConversationMembersAsArrayList(MsiAddress msiAddress, MessagingServiceManager msiManager) {
		final List<String> membersList = getJoinedConversationMembers(msiAddress, msiManager);
		final ArrayList<String> joinedMembers;
		// When the service already returns an ArrayList, that same instance is returned without a
		// copy, so callers share it.
		if(membersList instanceof ArrayList){
			joinedMembers = (ArrayList<String>)membersList;
		}else{
			// Otherwise the members are copied in iteration order into a list sized to fit.
			joinedMembers = new ArrayList<String>(membersList.size());
			for (String number : membersList)
			{
				joinedMembers.add(number);
			}
		}
		return joinedMembers;
	}
	
	/**
	 * Method tries to get a list of JIDs from MessagingService.
	 * If an exception appears method returns an empty list.
	 * @param msiAddress address of the conversation
	 */
	private static List<String> getJoinedConversationMembers(MsiAddress msiAddress, MessagingServiceManager msiManager){
		List<String> jidList=null;
		try {
			jidList =  msiManager.getMessaging().getJoinedConversationMembers(msiAddress);
		} catch (MessagingApiException e) {
			// Only MessagingApiException is absorbed, logged, and turned into an empty list. Any
			// other exception reaches the caller.
			Log.e(TAG, "Couldn't get conversation members: " + e);
			jidList = new ArrayList<String>();
		}
		return jidList;
	}

}
