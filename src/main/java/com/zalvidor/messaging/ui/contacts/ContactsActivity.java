/*
 * Shows a list of contacts of one type. onCreate reads the type name and an optional parent
 * contact from the launching intent, builds a BaseContactsType for the title, and hands the same
 * two values to a new ContactsListFragment through its arguments. A SearchContactsFragment is
 * added unless the type is group members, and its query changes are forwarded to the list
 * fragment. Tapping an item disables the list and asks the controller to open a thread; onResume
 * turns the list back on. An SSO username observer registered in onCreate and removed in onDestroy
 * closes the screen when a different user is detected.
 */
package com.zalvidor.messaging.ui.contacts;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.util.Log;

import com.google.inject.Inject;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.sso.CrossProcessSsoProviderHelper;
import com.zalvidor.messaging.sso.SsoUsernameChangedListener;
import com.zalvidor.messaging.ui.contacts.types.BaseContactsType;
import com.zalvidor.messaging.ui.contacts.types.ContactTypesManager;
import com.zalvidor.messaging.ui.conversations.ConversationsListController;
import com.zalvidor.messaging.ui.main.BaseActivity;
import com.zalvidor.messaging.ui.thread.threadpanel.JoinedMembersHelper;

/**
 * This activity displays a list of contacts of the requested type
 *
 */
public class ContactsActivity extends BaseActivity
        implements SearchContactsFragment.SearchContactsCallback, ContactsListFragment.ContactsListFragmentCallback, SsoUsernameChangedListener {
    public interface ContactsActivitySetup
    {
        String getActivityTitle( Context context );
    }

    private static final String TAG = ContactsActivity.class.getSimpleName();
    private ContactsListFragment mContactsListFragment;

    @Inject
    private ConversationsListController mController;

    private BaseContactsType mContactType;

    /**
     * {@link ContentObserver} that callback when last know username is changed
     */
    private ContentObserver mLastUsernameObserver;


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.contacts_activity );

        ContactTypesManager contactTypesManager = new ContactTypesManager();
        // startIndividualContactsActivity and startGroupContactsActivity put only the type into
        // the extras, so those launches carry no parent contact.
        String contactType = ContactsListFragment.getContactTypeFromBundle( getIntent().getExtras() );
        Contact contactParent = ContactsListFragment.getParentContactDataFromBundle( getIntent().getExtras() );
        mContactType = contactTypesManager.createContactByType( contactType, contactParent, null );
        setUpNavigation( mContactType.getActivityTitle( this ) );

        // A new list fragment is created on every onCreate, and the replace below puts it in place
        // of any fragment the manager restored in that container.
        mContactsListFragment = new ContactsListFragment();

        Bundle args = new Bundle();
        ContactsListFragment.putContactTypeToBundle( args, contactType );
        ContactsListFragment.putParentContactDataToBundle( args, contactParent );
        mContactsListFragment.setArguments( args );

        // Group member lists get no search box, so nothing here calls onSearchContactQueryChanged
        // for them.
        if ( !( "GroupMembersType".equals( mContactType.getContactType() ) ) )
        {
            SearchContactsFragment mSearchContactsFragment = new SearchContactsFragment();
            replaceFragment( mSearchContactsFragment, R.id.search_contacts_container,
                    getString( R.string.search_contact_list_tag ) );
        }


        replaceFragment( mContactsListFragment, R.id.contacts_fragment_container,
                getString( R.string.contacts_list_tag ) );

        // register observer to be notified when last know username is changed
        mLastUsernameObserver =
                CrossProcessSsoProviderHelper.registerLastKnownUsernameObserver( getApplicationContext(), this );
    }


    @Override
    public boolean onNavigateUp()
    {
        exitActivity();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        exitActivity();
    }

    /**
     * Back and up both come here and simply finish, with no other navigation.
     */
    public void exitActivity()
    {
        finish();
    }

    private void replaceFragment( Fragment newFragment, int fragmentContainer, String tag )
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace( fragmentContainer, newFragment, tag );
        // commit schedules the change rather than running it at once, so the fragments' views are
        // not ready when onCreate returns.
        transaction.commit();
    }

    @Override
    public void onSearchContactQueryChanged( String newText )
    {
        // Depends on mContactsListFragment having been assigned in onCreate.
        mContactsListFragment.acquireSuggestionsForQuery( newText );
    }

    public static void startIndividualContactsActivity( Context ctx )
    {
        Intent intent = new Intent( ctx, ContactsActivity.class );
        intent.putExtras( ContactsListFragment.putContactTypeToBundle( new Bundle(),
                "Individuals" ) );
        ctx.startActivity( intent );
    }

    public static void startGroupContactsActivity( Context ctx )
    {
        Intent intent = new Intent( ctx, ContactsActivity.class );
        intent.putExtras( ContactsListFragment.putContactTypeToBundle( new Bundle(),
                "Groups" ) );
        ctx.startActivity( intent );
    }

    @Override
    public void onContactListItemClick( Contact clickedContact )
    {
        // Disabling the list blocks further taps while the thread screen opens; onResume enables
        // it again when the user returns.
        mContactsListFragment.getListView().setEnabled( false );
        mController.startThreadActivitySlideAnimation( clickedContact, true );
    }

    @Override
    public void onContactListItemDetailsClick( Contact contact )
    {
        // The details action opens the thread panel for the contact's address, not a thread with
        // the contact.
        JoinedMembersHelper.showThreadPanelActivityWithAnimation( this, contact.getMsiAddress() );
    }

    @Override
    public boolean onUserChanged( String userName )
    {
        Log.i( TAG, "Different user detected, finishing contacts activity" );
        // A change of SSO user ends this screen so another user's contacts are not left on view.
        finish();

        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, including the first, which undoes the disabling done in
        // onContactListItemClick.
        mContactsListFragment.getListView().setEnabled( true );
    }

    @Override
    public void onDestroy()
    {
        // unregister sso username changed handler
        CrossProcessSsoProviderHelper.unregisterLastKnownUsernameObserver( getApplicationContext(),
                mLastUsernameObserver );
        super.onDestroy();
    }
}
