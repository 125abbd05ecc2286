/*
 * Hosts the screen for one conversation thread. On creation it reads the recipient address from
 * the launching intent, looks up the stored thread, decides whether attachments are allowed and
 * sets the action bar title; with no address it shows a toast and finishes. The list and
 * send-message fragments declared in the layout call back into it for the thread, recipients,
 * preset text and searched text. With a searched-text extra, a hidden results bar is added and
 * later filled from match positions that the list reports, and up/down navigation moves through
 * them. Member and overlay menu actions are refused while a background lookup treats the recipient
 * contact as missing.
 */
package com.zalvidor.messaging.ui.thread;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.inject.Inject;
import com.zalvidor.cs.internal.messaging.IMessagingServiceListener;
import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.MessagingServiceManager;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.MsiThread;
import com.zalvidor.cs.internal.messaging.model.ServerConnectionState;
import com.zalvidor.cs.internal.messaging.model.helper.MsiAddressHelper;
import com.zalvidor.cs.internal.mgm.Mgm;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.provider.MessagesStorage;
import com.zalvidor.messaging.msgcommon.providers.PropertiesProviderHelper;
import com.zalvidor.messaging.sso.CrossProcessSsoProviderHelper;
import com.zalvidor.messaging.sso.SsoUsernameChangedListener;
import com.zalvidor.messaging.ui.ComposeMessageRouterActivity;
import com.zalvidor.messaging.ui.MessagingServiceManagerProvider;
import com.zalvidor.messaging.ui.contacts.ActivitySlideAnimationManager;
import com.zalvidor.messaging.ui.conversations.ConversationsListController;
import com.zalvidor.messaging.ui.main.BaseActivity;
import com.zalvidor.messaging.ui.newmessage.IRecipientsProvider;
import com.zalvidor.messaging.ui.send.SendMessageFragment;
import com.zalvidor.messaging.ui.thread.threadpanel.JoinedMembersHelper;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;

/**
 * Shows the messages of a conversation thread.
 */
@ContentView(R.layout.thread)
public class ThreadActivity extends BaseActivity implements SearchResultsBarFragment.SearchResultsBarCallbacks,
        ThreadFragment.ThreadFragmentCallback, SendMessageFragment.SendMessageFragmentCallback,
        MessagingServiceManagerProvider, SsoUsernameChangedListener, IMessagingServiceListener, IRecipientsProvider {

    /**
     * Intent extra keys; ADDRESS_EXTRA must hold a parcelable MsiAddress, otherwise initData shows
     * a toast and finishes the activity.
     */
    public static final String ADDRESS_EXTRA = "address";
    public static final String TITLE_EXTRA = "title";
    public static final String SEARCHED_TEXT_EXTRA = "searched_text_extra";
    public static final String SIP_RAISED_REQUEST = "sip_raised_request";
    public static final String NEW_APPLICATION_GROUP_EXTRA = "new_app_group_extra";

    private final static String TAG = ThreadActivity.class.getSimpleName();

    @Inject
    private MessagesStorage mMessagesStorage;

    /**
     * Display name cached by getContactDisplayName for compose requests; cleared in onDestroy.
     */
    private String addressDisplayName;

    /**
     * Lets the list jump to a match only on the first results callback; later callbacks still
     * refresh the counter and reset the index, but leave the scroll position alone.
     */
    private boolean mSearchedTextInstancePositionSet = false;

    /**
     * Set once in initData: from the device class extra for compose requests, otherwise from the
     * stored thread or, with no thread, from the address.
     */
    private boolean mIsAttachmentCapable;
    private boolean mSipRaisedRequest;
    private String mTextMessageFromIntent;

    private SearchResultsBarFragment mSearchResultsBarFragment;
    private ThreadFragment mThreadFragment;
    private SendMessageFragment mSendMessageFragment;
    private ContentObserver mLastUsernameObserver;

    private MsiThread mThread;
    private MsiAddress mMsiAddress;
    /**
     * Starts false, is set true before the background contact lookup, then takes that lookup's
     * result.
     */
    private boolean mBlockedButtonsForMissingContact = false;

    /**
     * Match positions reported by ThreadFragment. mSearchResultIndex starts at the last one: with
     * positions [3, 10, 17] the index is 2 and the list scrolls to 17, and one step up moves it to
     * 10.
     */
    private List<Integer> mSearchResultsPositions;
    private int mSearchResultIndex;

    /**
     * Menu item view, found lazily on the first menu selection and passed to the overlay helper.
     */
    private View iceIconView;
    private IceOverlayHelper iceOverlayHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!TextUtils.isEmpty(getSearchedText())) {
            initiateSearchResultsBarFragment();
        }

        // Both fragments are looked up by tag rather than created here, so the layout must supply
        // them under these tag strings; the callbacks below use them without null checks.
        mThreadFragment = (ThreadFragment) getFragmentManager().findFragmentByTag(getString(R.string.messages_list_tag));
        mSendMessageFragment = (SendMessageFragment) getFragmentManager().findFragmentByTag(getString(R.string.contacts_activity_bottom_container_tag));

        // initData must run before setUpNavigation, because a compose request builds its title
        // from the address. It may finish the activity, and then the rest is skipped.
        initData();
        // initData may have finished the activity for a missing address, and then setup stops
        // here.
        if (isFinishing()) {
            return;
        }
        // At this point the intent extras exist, because a missing extras bundle yields a null
        // address and finishes the activity above.
        blockActionsForMissingContact();
        setUpNavigation(getActionBarTitle());
        // Stays registered until onDestroy; a reported username change reaches onUserChanged,
        // which finishes the activity.
        mLastUsernameObserver = CrossProcessSsoProviderHelper.registerLastKnownUsernameObserver(getApplicationContext(), this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Created last because it needs the address that initData resolved; onOptionsItemSelected
        // depends on it.
        iceOverlayHelper = new IceOverlayHelper(this, getAddress());
    }

    /**
     * When the intent flags a new application group, no lookup runs and actions stay enabled.
     * Otherwise actions are blocked at once and stay blocked until the background lookup returns.
     */
    private void blockActionsForMissingContact() {
        boolean newApplicationGroupExtra = getIntent().getExtras().getBoolean(NEW_APPLICATION_GROUP_EXTRA);
        if (newApplicationGroupExtra) {
            mBlockedButtonsForMissingContact = false;
            return;
        }

        mBlockedButtonsForMissingContact = true;
        new BlockActionsForMissingContactAsyncTask().execute();
    }

    /**
     * Runs the contact lookup off the main thread and applies the result on it. Only a true result
     * notifies the send fragment; a false result just clears the block.
     */
    private class BlockActionsForMissingContactAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... param) {
            return isRecipientContactMissing();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mBlockedButtonsForMissingContact = result;
            if (mBlockedButtonsForMissingContact) {
                mSendMessageFragment.setContactDeleted();
            }
        }
    }

    /**
     * Single addresses are checked as individuals and other addresses as groups, both by messaging
     * UNS id; a null address counts as missing.
     */
    private boolean isRecipientContactMissing() {
        if (mMsiAddress != null) {
            String unsId = mMsiAddress.getMessagingUnsId();

            if (mMsiAddress.isSingleAddress()) { //individual
                return (Mgm.getIndividualByUnsId(getContentResolver(), unsId) == null);

            } else { //appGroup
                return (Mgm.getMgmGroupByUnsId(getContentResolver(), unsId) == null);
            }
        }

        return true;
    }

    /**
     * The bar is added and hidden in the same transaction, so it shows nothing until
     * onSearchResultsInThreadList supplies the count and visibility.
     */
    private void initiateSearchResultsBarFragment() {
        mSearchResultsBarFragment = new SearchResultsBarFragment();

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        replacePlaceholderWithFragment(fragmentTransaction);
        hideBarTillSearchResultsCounted(fragmentTransaction);
        fragmentTransaction.commit();
    }

    private void replacePlaceholderWithFragment(FragmentTransaction fragmentTransaction) {
        fragmentTransaction.replace(R.id.search_results_bar_holder, mSearchResultsBarFragment);
    }

    private void hideBarTillSearchResultsCounted(FragmentTransaction fragmentTransaction) {
        fragmentTransaction.hide(mSearchResultsBarFragment);
    }

    /**
     * Same address: the new preset text is stored and the send fragment is asked to append it,
     * which it reads back through getMessageText. Different address: this instance finishes and a
     * fresh one starts with the new intent. A null address changes nothing here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        MsiAddress addressFromIntent = getMsiAddressFromIntent(intent);
        if (addressFromIntent != null) {
            if (!addressFromIntent.equals(mMsiAddress)) {
                //finish activity and starts new only if the address is different from the current one.
                finish();
                startActivity(intent);
            } else {
                mTextMessageFromIntent = getTextMessageFromIntent(intent);
                mSendMessageFragment.appendMessageText();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.thread_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (iceIconView == null) {
            iceIconView = findViewById(R.id.action_ice);
        }

        // Each member or overlay action shows the blocked toast while the contact is treated as
        // missing; the opening action also hides the keyboard, and the others hide the overlay.
        switch (item.getItemId()) {
            case R.id.action_ice:
                if (mBlockedButtonsForMissingContact) {
                    showActionBlockedToast();
                    return false;
                }
                mSendMessageFragment.hideKeyboard();
                iceOverlayHelper.onActionIce(iceIconView);
                return true;
            case R.id.action_add_members:
                if (mBlockedButtonsForMissingContact) {
                    showActionBlockedToast();
                    break;
                }
                iceOverlayHelper.hideOverlay(iceIconView);
                onActionAddMembers();
                return true;
            case R.id.action_show_members:
                if (mBlockedButtonsForMissingContact) {
                    showActionBlockedToast();
                    return false;
                }
                onActionShowMembers();
                iceOverlayHelper.hideOverlay(iceIconView);
                return true;
            // The up arrow in the action bar goes to the parent screen.
            case android.R.id.home:
                startParentActivity(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    private void showActionBlockedToast() {
        Toast.makeText(this, R.string.cannot_do_action_contact_was_removed, Toast.LENGTH_LONG).show();
    }

    /**
     * The slide direction is set before the panel activity launches, so that its transition slides
     * in from the side.
     */
    private void onActionShowMembers() {
        ActivitySlideAnimationManager slideAnimationManager = getActivitySlideAnimationManager();
        slideAnimationManager.changeAnimationDirectionSideSlideLeftSlideIn();

        // show joined members
        JoinedMembersHelper.showThreadPanelActivityWithAnimation(this, mMsiAddress);
    }

    /**
     * For an application group address, the add-members screen opens for that group without
     * raising the soft keyboard. For any other address, a new-message screen opens prefilled with
     * this address.
     */
    private void onActionAddMembers() {
        List<MsiAddress> addresses = new ArrayList<>(1);
        addresses.add(getAddress());

        if (Messaging.AddressColumns.AddressType.ADDRESS_TYPE_APPLICATION_GROUP.equals(getAddress().getAddressType())) {
            Log.d(TAG, "menu-> request add members to existing group");

            new ConversationsListController.Builder(ThreadActivity.this)
                    .withAddresses(addresses)
                    .requestAddMembersActivity()
                    .withSipRise(false)
                    .startActivity();
        } else {
            Log.d(TAG, "menu-> request new application group");

            new ConversationsListController.Builder(ThreadActivity.this)
                    .withAddresses(addresses)
                    .requestNewMessageActivity()
                    .startActivity();
        }
    }

    /**
     * The connection listener is added on every resume and removed on every pause, so server
     * callbacks arrive only while the screen is in the foreground; the properties helper is also
     * reset on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        getMessagingServiceManager().getServiceController().addConnectionListener(this);
        PropertiesProviderHelper.reset();
    }

    @Override
    public void onPause() {
        super.onPause();
        getMessagingServiceManager().getServiceController().removeConnectionListener(this);
    }

    @Override
    public void onDestroy() {
        // Removes the observer registered in onCreate.
        CrossProcessSsoProviderHelper.unregisterLastKnownUsernameObserver(getApplicationContext(), mLastUsernameObserver);
        addressDisplayName = null;
        super.onDestroy();
    }

    private String getSearchedTextFromIntent(Intent intent) {
        // For avoiding NPE when the intent has no extras
        Bundle extras = intent.getExtras();
        return extras == null ? null : extras.getString(SEARCHED_TEXT_EXTRA);
    }
    
    /**
     * With no extras this tells the router activity to finish for improper device data and returns
     * null; with extras but no address key it also returns null.
     */
    private MsiAddress getMsiAddressFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        MsiAddress address = null;
        if (extras == null) {
            ComposeMessageRouterActivity.finishForImproperDeviceData(this);
        } else {
            address = extras.getParcelable(ADDRESS_EXTRA);
        }
        return address;

    }

    /**
     * Compose-message action: the keyboard is raised, the preset text is read, and attachment
     * support comes from the device class. Any other action: the address is read again from the
     * extras, along with the keyboard flag, and attachment support comes from the stored thread or
     * the address.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mMsiAddress = getMsiAddressFromIntent(intent);
            if (mMsiAddress == null) {
                Toast.makeText(this, R.string.no_recipients_specified, Toast.LENGTH_LONG).show();
                this.finish();
                return;
            } else {
                if ("com.zalvidor.messaging.intent.ACTION_COMPOSE_MESSAGE".equals(getIntent().getAction())) {
                    mSipRaisedRequest = true;
                    mTextMessageFromIntent = getTextMessageFromIntent(getIntent());
                    mThread = mMessagesStorage.getThreadForAddress(mMsiAddress);
                    mIsAttachmentCapable = isDeviceFromIntentAttachmentCapable();
                } else {
                    Bundle extras = getIntent().getExtras();
                    mMsiAddress = extras.getParcelable(ADDRESS_EXTRA);
                    mSipRaisedRequest = extras.getBoolean(SIP_RAISED_REQUEST);
                    mThread = mMessagesStorage.getThreadForAddress(mMsiAddress);

                    // An address with no stored thread yet has no MsiThread, so the address helper
                    // decides attachment support instead.
                    if (mThread != null) { // thread can be null
                        mIsAttachmentCapable = mThread.isAttachmentCapable();
                    } else {
                        mIsAttachmentCapable = MsiAddressHelper.isAttachmentCapable(mMsiAddress);
                    }
                }
            }
        } else {
            Toast.makeText(this, R.string.no_recipients_specified, Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    /**
     * Compose requests use the contact name looked up from the address; other requests use the
     * title extra, and title stays null when there are no extras or no key.
     */
    private String getActionBarTitle() {
        String title = null;
        //Compose message requests will display contact name
        if ("com.zalvidor.messaging.intent.ACTION_COMPOSE_MESSAGE".equals(getIntent().getAction())) {
            title = getContactDisplayName();
        } else {
            if (getIntent().getExtras() != null) {
                title = getIntent().getExtras().getString(TITLE_EXTRA);
            }
        }
        return title;
    }

    /**
     * Attachments are allowed unless the device class extra equals "LMR-Device"; missing extras or
     * a missing key also allow them.
     */
    private boolean isDeviceFromIntentAttachmentCapable() {
        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        if (extras != null) {
            String deviceClass = extras.getString("com.zalvidor.mgm.deviceClass");
            if ("LMR-Device".equals(deviceClass)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the compose text extra and expects the intent to carry extras.
     */
    private String getTextMessageFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        return extras.getString("com.zalvidor.messaging.intent.COMPOSE_MESSAGE_TEXT_EXTRA");
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    /**
     * Compose requests finish without the exit animation; all other requests play it.
     */
    public void exitActivity() {
        finish();
        if (!"com.zalvidor.messaging.intent.ACTION_COMPOSE_MESSAGE".equals(getIntent().getAction())) {
            exitActivityAnimation();
        }
    }

    /**
     * Returns -1 when no thread is loaded; otherwise goes through getThread, which returns the
     * same non-null field.
     */
    @Override
    public long getThreadId() {
        return mThread == null ? -1 : getThread().getThreadId();
    }

    @Override
    public void setThreadId(long threadId) {
        // Reloads only when the id differs, so repeated calls with the current id keep the loaded
        // object.
        if (mThread == null || mThread.getThreadId() != threadId) {
            mThread = mMessagesStorage.getThreadById(threadId);
        }
    }

    @Override
    public boolean isContainerVisibleAtStart() {
        return true;
    }

    @Override
    public boolean isSipRaisedAtStartBySendMessageFragment() {
        return mSipRaisedRequest;
    }

    @Override
    public String getMessageText() {
        return mTextMessageFromIntent;
    }

    /**
     * Marks the thread read on a plain background thread. The runnable reads mThread when it runs,
     * not when it is posted.
     */
    @Override
    public void setThreadAsRead() {
        if (mThread != null) {
            new Thread(new Runnable() {
                public void run() {
                    mMessagesStorage.setThreadAsRead(mThread.getThreadId());
                }
            }).start();
        }
    }

    @Override
    public void onScrollThreadList() {
        mSendMessageFragment.collapseInputPanel();
    }

    @Override
    public String getSearchedText() {
        return getSearchedTextFromIntent(getIntent());
    }

    /**
     * An empty result list gives index -1, so setThreadListAtSearchedTextInstance returns without
     * scrolling, but the first-time flag is still set.
     */
    @Override
    public void onSearchResultsInThreadList(List<Integer> searchResultsPositions) {
        mSearchResultsBarFragment.setSearchResultsCounterAndVisibility(getSearchedText(), searchResultsPositions.size());
        mSearchResultsPositions = searchResultsPositions;
        mSearchResultIndex = mSearchResultsPositions.size() - 1;

        if (!mSearchedTextInstancePositionSet) {
            setThreadListAtSearchedTextInstance();
            mSearchedTextInstancePositionSet = true;
        }
    }

    private void setThreadListAtSearchedTextInstance() {
        // Skips scrolling before any results arrive or when there are no matches.
        if ((mSearchResultsPositions == null) || !(mSearchResultIndex >= 0)) {
            return;
        }

        mThreadFragment.setListViewPosition(mSearchResultsPositions.get(mSearchResultIndex));
    }

    @Override
    public MsiAddress getAddress() {
        return mMsiAddress;
    }

    @Override
    public MsiThread getThread() {
        // Looks the thread up lazily by address; it can stay null when none is stored yet.
        if (mThread == null) {
            mThread = mMessagesStorage.getThreadForAddress(mMsiAddress);
        }

        return mThread;
    }

    @Override
    public void onMessageSent() {
        // do nothing
    }

    @Override
    public boolean isRecipientAttachmentCapable() {
        return mIsAttachmentCapable;
    }

    /**
     * Always a one-element list holding this thread's address.
     */
    @Override
    public List<MsiAddress> getRecipients() {
        List<MsiAddress> recipients = new ArrayList<MsiAddress>(1);
        recipients.add(mMsiAddress);
        return recipients;
    }

    @Override
    public List<String> getRecipientsDisplayNames() {
        List<String> recipientsDisplayNames = new ArrayList<String>(1);
        recipientsDisplayNames.add(MsiAddressHelper
                .getNameFromMsiAddress(getApplicationContext().getContentResolver(), mMsiAddress));
        return recipientsDisplayNames;
    }

    @Override
    public boolean isNewApplicationGroupRequested() {
        // This screen never requests a new application group; it only addresses the existing one.
        return false;
    }

    @Override
    public boolean onNavigateUp() {
        exitActivity();
        return true;
    }

    /**
     * Any reported username change closes this screen; returning true reports the change as
     * handled.
     */
    @Override
    public boolean onUserChanged(String username) {
        Log.i(TAG, "Different user detected, finishing thread activity");
        finish();
        return true;
    }

    @Override
    public void onServerStateChange(ServerConnectionState newState) {
        // do nothing
    }

    /**
     * On each service connection the message server is pinged; a null manager is only logged.
     */
    @Override
    public void onServiceConnected() {
        final MessagingServiceManager manager = getMessagingServiceManager();
        if (manager == null) {
            Log.e(TAG, "this shall not happen!..looks like activity has been destroyed.. neglect ");
        } else {
            manager.getMessaging().pingMessageServer(this);
        }
    }

    @Override
    public void onServiceDisconnected() {
        // do nothing
    }

    /**
     * Up moves toward index 0 and stops there; at the bound the same position is scrolled to
     * again.
     */
    @Override
    public void onSearchResultsNavigationUp() {
        if (mSearchResultsPositions != null && mSearchResultIndex > 0) {
            mSearchResultIndex--;
        }
        setThreadListAtSearchedTextInstance();
    }

    /**
     * Down moves toward the last index and stops at size - 1; with positions [3, 10, 17] and index
     * 1 it goes to 2 and scrolls to 17.
     */
    @Override
    public void onSearchResultsNavigationDown() {
        if (mSearchResultsPositions != null && mSearchResultIndex < mSearchResultsPositions.size() - 1) {
            mSearchResultIndex++;
        }
        setThreadListAtSearchedTextInstance();
    }

    /**
     * A null result is not cached, so a name that is not found is looked up again on each call.
     */
    public String getContactDisplayName() {
        // get address display name only if there is no cached value
        if (addressDisplayName == null) {
            addressDisplayName = MsiAddressHelper.getNameFromMsiAddress(getContentResolver(), mMsiAddress);
        }
        return addressDisplayName;
    }
}
