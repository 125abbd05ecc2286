/*
 * Abstract host screen that lets the user pick message recipients: a recipient fragment found by
 * tag holds the chosen badges, a contacts list fragment shows individuals or groups, and a
 * category bar switches between them. onCreate wires these up and registers a username observer,
 * which onDestroy unregisters. List clicks toggle recipients and recipient changes tick or untick
 * list rows, so both stay in step. Incoming data from the intent URI or extras is loaded only when
 * a subclass calls loadIncomingAddress after onCreate has built the fragments. The
 * IRecipientsProvider methods all forward to the recipient fragment. Subclasses supply navigation
 * setup and hooks for scroll and contact-type changes.
 */
package com.zalvidor.messaging.ui.newmessage;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.helper.MsiAddressHelper;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;
import com.zalvidor.cs.internal.mgm.model.MgmIndividual;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.provider.contacts.ContactManager;
import com.zalvidor.messaging.msgcommon.provider.contacts.GroupManager;
import com.zalvidor.messaging.msgcommon.provider.contacts.RawContactManager;
import com.zalvidor.messaging.sso.CrossProcessSsoProviderHelper;
import com.zalvidor.messaging.sso.SsoUsernameChangedListener;
import com.zalvidor.messaging.ui.contacts.Contact;
import com.zalvidor.messaging.ui.contacts.ContactsListFragment;
import com.zalvidor.messaging.ui.contacts.SearchContactsFragment;
import com.zalvidor.messaging.ui.main.BaseActivity;
import com.zalvidor.messaging.ui.newmessage.category.CategorySelectionBarFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * This base class reads addresses and contacts from the incoming intent and passes them
 * to the recipient and contacts list fragments. Also this activity dynamically creates/replaces
 * fragment(s) like the category selection bar and the contacts list.
 */
public abstract class ContactsContainerActivity extends BaseActivity implements
		RecipientFragment.RecipientFragmentCallback, IRecipientsManager,
		FiltersListFragment.FilterChangeListener, IRecipientsProvider,
		ContactsListFragment.ContactsListFragmentCallback,
		SearchContactsFragment.SearchContactsCallback, SsoUsernameChangedListener,
		AbsListView.OnScrollListener {
	/** Search query for search contact fragment */
	protected String mSearchQuery = EMPTY_STRING;
	/**
	 * Intent extra keys for a parcelable list of MsiAddress and a parcelable list of Contact to
	 * preselect.
	 */
	public static final String ADDRESSES_EXTRA = "addresses.extra";
	public static final String CONTACTS_EXTRA = "contacts.extra";
	private static final String TAG = AddMembersActivity.class.getSimpleName();
	/**
	 * A single space, used as the default search query and as the fallback display name.
	 */
	private static final String EMPTY_STRING = " ";
	protected RecipientFragment mRecipientFragment;
	protected ContactsListFragment mContactsListFragment;
	/**
	 * Set in onCreate to the same object as mRecipientFragment; every IRecipientsProvider method
	 * delegates to it.
	 */
	protected IRecipientsProvider recipientProvider;
	/**
	 * Kept so onDestroy can unregister exactly the observer registered in onCreate.
	 */
	protected ContentObserver mLastUsernameObserver;
	
	protected abstract void setUpNavigation();

	protected abstract void onContactsTypeChanged(String newContactType);
	
	protected abstract void onScrollStateChanged();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Looked up by tag, not created here, so the fragment must already be attached under that
		// tag once super.onCreate returns.
		mRecipientFragment = (RecipientFragment) getFragmentManager().findFragmentByTag(
				getString(R.string.recipient_container_tag));
		recipientProvider = mRecipientFragment;

		// Runs after mRecipientFragment is set, because the list fragment gets this activity as
		// its recipient manager, whose methods use the recipient fragment.
		initViews();

		mLastUsernameObserver = CrossProcessSsoProviderHelper.registerLastKnownUsernameObserver(
				getApplicationContext(), this);

		// Subclass hook, called last so the fragments exist before navigation is set up.
		setUpNavigation();
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy so the username listener never fires on a destroyed
		// activity.
		CrossProcessSsoProviderHelper.unregisterLastKnownUsernameObserver(getApplicationContext(),
				mLastUsernameObserver);
		super.onDestroy();
	}

	@Override
	public boolean onNavigateUp() {
		finish();
		return true;
	}

	/**
	 * Must create the list fragment before showContactsListFragment, which dereferences
	 * mContactsListFragment; the list starts on individual contacts.
	 */
	protected void initViews() {
		createContactsListFragment();

		showCategorySelectionBar();
		showContactsListFragment("IndividualsForNewMessage");
	}

	/** Creates unique contact list fragment for this activity */
	protected void createContactsListFragment() {
		mContactsListFragment = new ContactsListFragment();
		mContactsListFragment.setArguments(ContactsListFragment.putContactTypeToBundle(new Bundle(),
				"IndividualsForNewMessage"));
	}

	/**
	 * The URI wins: extras are read only when the URI is missing or yields no address, so a URI
	 * address and extras are never combined.
	 */
	protected void loadIncomingAddress() {
		if (!loadAddressFromUri()) {
			loadAddressesFromIntent(getIntent());
		}
	}

	protected boolean loadAddressFromUri() {
		Uri data = getIntent().getData();
		// Is there a data defined?
		if (data != null) {
			String address = getAddress(data);
			if (address != null) {
				addAddress(address);
				return true;
			}
		}
		return false;
	}

	protected void loadAddressesFromIntent(Intent intent) {
		// Returns false when the URI is null or lookup fails (getAddress returned null), which
		// sends loadIncomingAddress on to the extras.
		Bundle extras = intent.getExtras();

		// Is there extras defined?
		if (extras != null) {
			// Extras may contains more than one address
			List<MsiAddress> extraList = extras.getParcelableArrayList(ADDRESSES_EXTRA);

			// Either list may be absent; both populate methods ignore null or empty lists.
			populateAddresses(extraList);

			List<Contact> contactList = extras.getParcelableArrayList(CONTACTS_EXTRA);

			populateContacts(contactList);
		}
	}

	protected void populateContacts(List<Contact> contactList) {
		// Each contact becomes a badge in the recipient fragment and a checked row in the list, so
		// both views agree from the start.
		if ((contactList != null) && !contactList.isEmpty()) {
			for (Contact contact : contactList) {
				mRecipientFragment.addContactBadge(contact);
				this.mContactsListFragment.checkContact(contact);
			}
		}
	}

	protected void checkFixedPreselectedContacts(List<MgmIndividual> individuals, List<MgmGroup> referencedGroups) {
		// Both lists must be non-null, or nothing happens; empty lists pass an empty contact list
		// to the fragment. Individuals come first, then groups, and the capacity is their combined
		// size.
		if (individuals != null && referencedGroups != null) {
			List<Contact> contacts = new ArrayList<Contact>(
					individuals.size() + referencedGroups.size());
			ContentResolver contentResolver = getContentResolver();
			Contact contact;

			for (MgmIndividual individual : individuals) {
				contact = Contact.createContactFromMgmObject(individual);
				contacts.add(contact);
			}
			for (MgmGroup group : referencedGroups) {
				// Groups need the content resolver to build their Contact; individuals do not.
				contact = Contact.createContactFromMgmObject(contentResolver, group);
				contacts.add(contact);
			}
			this.mContactsListFragment.populateFixedCheckContacts(contacts);
		}
	}

	protected void populateAddresses(List<MsiAddress> addressList) {
		if ((addressList != null) && !addressList.isEmpty()) {
			for (MsiAddress address : addressList) {
				// Only the messaging JID of each address goes to the recipient fragment.
				addAddress(address.getMessagingJid());
			}
		}
	}

	protected String getAddress(Uri contactData) {

		// A URI counts as a group only if the whole string is the Groups content URI plus one
		// numeric id, e.g. ".../groups/42"; ".../groups/42/x" or any contact URI goes to
		// RawContactManager.
		String regex = ContactsContract.Groups.CONTENT_URI.toString() + "/\\d+";
		ContactManager contactManager;
		try {
			if (contactData.toString().matches(regex)) {
				contactManager = new GroupManager(this);
			} else {
				contactManager = new RawContactManager(this);
			}

			return contactManager.lookupAddress(contactData);
		} catch (Exception e) {
			Log.i(TAG, "Invalid uri: " + contactData, e);
			return null;
		}
	}

	protected void addAddress(String messagingJid) {
		mRecipientFragment.addAddress(messagingJid);
	}

	@Override
	public void addRecipient(Contact contact) {
		mRecipientFragment.addContactBadge(contact);
	}

	@Override
	public void removeRecipient(Contact contact) {
		mRecipientFragment.removeContactBadge(contact);
	}

	@Override
	public boolean isContactChosen(Contact contact) {
		return mRecipientFragment.isContactChosen(contact);
	}

	@Override
	public void setScrollListener(ListView listView) {
		listView.setOnScrollListener(this);
	}

	/**
	 * Called for each scroll state change: the recipient fragment handles it first, then the
	 * subclass hook runs.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mRecipientFragment.onContactsScrollStateChangedHandler();
		onScrollStateChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Shows contact list fragment related to a given contacts type. Single instance
	 * of ContactList is used and its content is refreshed every time when the
	 * contacts type changes
	 *
	 * @param contactsType the type of contacts to show
	 */
	protected void showContactsListFragment(String contactsType) {
		// Fragment.setArguments may only be called before the fragment is active, so a first
		// display sets arguments and adds the fragment, while later type switches reuse the same
		// instance via changeArgumentsAndReload.
		if (!mContactsListFragment.isAdded()) {
			Bundle args = ContactsListFragment.putContactTypeToBundle(new Bundle(), contactsType);
			mContactsListFragment.setArguments(args);
			replaceFragment(R.id.contacts_fragment_container, mContactsListFragment,
					getString(R.string.contacts_list_tag));
			// Gives the list this activity for add, remove, chosen checks, scroll listener and
			// search query.
			mContactsListFragment.setRecipientManager(this);
		} else {
			Bundle args = ContactsListFragment.putContactTypeToBundle(new Bundle(), contactsType);
			mContactsListFragment.changeArgumentsAndReload(args);
		}
	}

	@Override
	public String getSearchQuery() {
		return mSearchQuery;
	}

	@Override
	public void onSearchContactQueryChanged(String query) {
		// Stored before reloading so getSearchQuery returns the new query while suggestions are
		// fetched.
		this.mSearchQuery = query;
		this.mContactsListFragment.acquireSuggestionsForQuery(query);
	}

	protected void showCategorySelectionBar() {
		// A new bar is built on each call and replaces whatever sits in the category container.
		CategorySelectionBarFragment categorySelectionBarFragment = new CategorySelectionBarFragment();
		categorySelectionBarFragment.setFilterChangeListener(this);
		replaceFragment(R.id.category_fragment_container, categorySelectionBarFragment,
				getString(R.string.category_tag));
	}

	protected void replaceFragment(int id, Fragment fragment, String tag) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(id, fragment, tag);
		// commit schedules the transaction instead of running it at once, so the fragment is not
		// yet added when this returns.
		transaction.commit();
	}

	@Override
	public void changeToIndividualContactsFilter() {
		// The list is reloaded first, then the subclass is told about the new type.
		showContactsListFragment("IndividualsForNewMessage");
		onContactsTypeChanged("IndividualsForNewMessage");
	}

	@Override
	public void changeToProvisionedGroupsFilter() {
		showContactsListFragment("GroupsForNewMessage");
		onContactsTypeChanged("GroupsForNewMessage");
	}

	@Override
	public void onContactDeleted(Contact contact) {
		// Keeps the list checks in step when a recipient badge is removed.
		mContactsListFragment.uncheckContact(contact);
	}

	/*
	 * Makes sure another user logging in on the device doesn't see the new message screen as his
	 * own. So if the username is different the screen is closed.
	 * 
	 * @return Always returns true to consume the notification event.
	 */
	@Override
	public boolean onUserChanged(String differentUsername) {
		Log.i(TAG, "Different user detected, finishing new message activity");
		this.finish();
		return true;
	}

	@Override
	public void onContactListItemClick(Contact clickedContact) {
		if (isContactChosen(clickedContact)) {
			removeRecipient(clickedContact);
		} else {
			addRecipient(clickedContact);
		}
	}

	@Override
	public void onContactListItemDetailsClick(Contact clickedContact) {
		// Details clicks behave the same as a plain row click.
		onContactListItemClick(clickedContact);
	}

	@Override
	public void onContactAdded(Contact contact) {
		// Ticks the list row for a recipient added through the recipient fragment.
		mContactsListFragment.checkContact(contact);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Handles the Up button itself and consumes the event; other items go to the base class.
		case android.R.id.home:
			startParentActivity(false);

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public List<MsiAddress> getRecipients() {
		return recipientProvider.getRecipients();
	}

	@Override
	public List<String> getRecipientsDisplayNames() {
		return recipientProvider.getRecipientsDisplayNames();
	}

	@Override
	public boolean isNewApplicationGroupRequested() {
		return recipientProvider.isNewApplicationGroupRequested();
	}

	@Override
	public boolean isRecipientAttachmentCapable() {
		return recipientProvider.isRecipientAttachmentCapable();
	}

	/**
	 * Static helper: a null address yields the single-space EMPTY_STRING, otherwise the name comes
	 * from MsiAddressHelper via the given context's content resolver.
	 */
	public static String getContactDisplayName(Context context, MsiAddress msiAddress) {
		String displayName = EMPTY_STRING;
		if (msiAddress != null) {
			ContentResolver cr = context.getContentResolver();

			displayName = MsiAddressHelper.getNameFromMsiAddress(cr, msiAddress);
		}
		return displayName;
	}
}
