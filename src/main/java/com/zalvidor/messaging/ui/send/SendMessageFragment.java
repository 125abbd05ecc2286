/*
 * Composes and sends a message, with optional attachments, from a panel that switches between the
 * text keyboard and embedded camera or gallery, location and audio pickers. Touching a tab swaps
 * hidden child fragments inside one content area and sizes that area to the measured keyboard
 * height. Each picker leaves a cleanup runnable that runs when something replaces it. Pressing
 * send may pass through an attachment-capability dialog and may first create an application group
 * through the Mgm service. The address is then validated, the attachments container prepares the
 * attachments, and the body, attachments and a PendingIntent go to the messaging service. UI work
 * and results are funnelled through a Handler that holds the fragment weakly, and
 * mMessageIsBeingProcessed blocks a second send until the broadcast receiver, a failure or a
 * cancelled dialog clears it.
 */
package com.zalvidor.messaging.ui.send;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.MessagingServiceManager;
import com.zalvidor.cs.internal.messaging.exception.DisconnectedFromServiceException;
import com.zalvidor.cs.internal.messaging.exception.IncompatibleApiException;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiThread;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.cs.internal.messaging.model.helper.MsiAddressHelper;
import com.zalvidor.cs.internal.mgm.IMgmController;
import com.zalvidor.cs.internal.mgm.MgmServiceManager;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.common.utils.ApplicationGroupHelper;
import com.zalvidor.messaging.common.utils.HardwareHelper;
import com.zalvidor.messaging.common.utils.MgmOperationErrorHelper;
import com.zalvidor.messaging.common.utils.SoftKeyboardController;
import com.zalvidor.messaging.msgcommon.attachments.LocationData;
import com.zalvidor.messaging.msgcommon.provider.GroupsStorage;
import com.zalvidor.messaging.msgcommon.provider.MessagesStorage;
import com.zalvidor.messaging.msgcommon.providers.PropertiesProviderHelper;
import com.zalvidor.messaging.service.attachments.AttachmentSelectorListener;
import com.zalvidor.messaging.service.attachments.AttachmentsListStorableCallback;
import com.zalvidor.messaging.sso.CrossProcessSsoProviderHelper;
import com.zalvidor.messaging.ui.MessagingServiceManagerProvider;
import com.zalvidor.messaging.ui.conversations.ConversationsListController;
import com.zalvidor.messaging.ui.input.CameraFragment;
import com.zalvidor.messaging.ui.input.MediaFragment;
import com.zalvidor.messaging.ui.input.PhotosFragment;
import com.zalvidor.messaging.ui.input.WebMapFragment;
import com.zalvidor.messaging.ui.input.item.AttachmentItem;
import com.zalvidor.messaging.ui.newmessage.ContactsContainerActivity;
import com.zalvidor.messaging.ui.newmessage.IRecipientsProvider;
import com.zalvidor.messaging.ui.thread.ThreadActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.fragment.provided.RoboFragment;

/**
 * Fragment for adding a new message to a conversation or a new thread
 */
public class SendMessageFragment extends RoboFragment implements PhotosFragment.ChangeToCameraCallback, CameraFragment.ChangeToGalleryCallback,
        WebMapFragment.OnLocationSelectedListener, AttachmentSelectorListener.AttachmentChangeListener, AttachmentsListStorableCallback,
        IMgmController.MgmGroupOperationResultListener {

    private static final String TAG = SendMessageFragment.class.getSimpleName();

    /**
     * Prefix for per-recipient preference keys. The recipient's messaging UNS id is appended to
     * it, and the stored boolean records whether the attachment-incapable warning should no longer
     * be shown for that recipient.
     */
    private static final String WARNING_DIALOG_ATTACHMENTS_SHARED_PREFS = "WARNING_ATTACHMENT_INCAPABLE_DIALOG_SHP_KEY";
    /**
     * Stays null until onActivityCreated assigns it. Every show* helper and the send flow
     * dereference it, so none of them may run before that point.
     */
    private Handler handler;

    /**
     * Values for Message.what, read by SendMessageFragmentHandler. They must differ from each
     * other and from the three input-panel codes declared further down, because one switch
     * dispatches all of them.
     */
    private static final int SHOW_TOST = 2221;
    private static final int SHOW_TOST_WITH_MESSAGE = 2206;
    private static final int SHOW_DIALOG = 2201;
    private static final int ATTACHMENTS_STORED = 2222;
    private static final int ATTACHMENTS_PROCESSING_FAILED = 2223;


    /**
     * Run when the user confirms sending despite the warning that the recipient cannot receive
     * attachments.
     */
    private interface AttachmentIncapableDialogCallback {
        void acceptSendAttachments();
    }

    /**
     * Holds the fragment only through a WeakReference, so queued messages do not keep a destroyed
     * fragment alive. Once the fragment has been collected, its messages are dropped.
     */
    private static class SendMessageFragmentHandler extends Handler {

        /**
         * Placeholder reference; the constructor always replaces it.
         */
        WeakReference<SendMessageFragment> sendMessageFragmentViewRef = new WeakReference<>(null);

        public SendMessageFragmentHandler(SendMessageFragment view) {
            sendMessageFragmentViewRef = new WeakReference<>(view);
        }

        @Override
        public void dispatchMessage(Message message) {
            // Null after the fragment has been garbage collected. In that case the message is
            // silently ignored.
            SendMessageFragment view = sendMessageFragmentViewRef.get();
            if (view != null) {
                switch (message.what) {
                    case SHOW_TOST:
                        // arg1 carries a string resource id and arg2 the Toast duration, as filled
                        // in by the show* helpers.
                        Toast.makeText(view.getActivity(), message.arg1, message.arg2).show();
                        break;
                    case SHOW_DIALOG:
                        // obj is the builder prepared in showThreadAttachmentIncapableDialog. The
                        // dialog is built there but only shown here, on the handler's looper.
                        AlertDialog.Builder alertDialogBuilder = (AlertDialog.Builder)message.obj;
                        alertDialogBuilder.show();
                        break;
                    case SHOW_TOST_WITH_MESSAGE:
                        Toast.makeText(view.getActivity(), (String) message.obj, message.arg2).show();
                        break;
                    case ATTACHMENTS_STORED:
                        // obj is the list put there by msiAttachmentsListStored. The unchecked
                        // cast relies on that pairing.
                        view.onAttachmentsListStored((List<MsiAttachment>) message.obj);
                        break;
                    case ATTACHMENTS_PROCESSING_FAILED:
                        view.showAttachmentProcessingFailed();
                        break;
                    case CLEAN_INPUT_AFTER_SEND:
                        view.cleanMessageInputAfterSend();
                        break;
                    case ENABLE_INPUT_PANELS:
                        view.enableInputPanels();
                        break;
                    case DISABLE_INPUT_PANELS:
                        view.disableInputPanels();
                        break;
                    // Codes that are not listed here are ignored.
                    default:
                        break;
                }
            }
       }

    }

    /**
     * Used as the draft when there is no thread, to clear the editor after a send, and as the UNS
     * id of the placeholder address built by getAddress.
     */
    public static final String EMPTY_STRING = "";

    /**
     * Records the layout most recently requested. The delayed runnable in
     * updateSizeToShowAttachments checks it to notice that the keyboard was asked for while it was
     * waiting.
     */
    private enum Operation {SHOW_ATTACHMENTS, SHOW_KEYBOARD}

    /**
     * Delays in milliseconds. After showing the keyboard, the code waits 700 before measuring its
     * height. After hiding it, the code waits 150 before laying out a picker in the space the
     * keyboard used.
     */
    private static final long SHOW_KEYBOARD_DELAYED = 700;
    private static final long HIDE_KEYBOARD_DELAYED = 150;

    /**
     * Contract the host activity must fulfil; onAttach throws if it does not.
     */
    public interface SendMessageFragmentCallback {
        void onMessageSent();

        /**
         * Null means a new conversation with no stored thread, so all draft reads and writes are
         * skipped.
         */
        MsiThread getThread();

        /**
         * When true, onActivityCreated selects the keyboard tab and measures the keyboard right
         * away.
         */
        boolean isSipRaisedAtStartBySendMessageFragment();

        /**
         * Decides whether the editor requests focus in onCreateView and whether the attachments
         * row is shown on the window's first focus event.
         */
        boolean isContainerVisibleAtStart();

        /**
         * When non-null, this text is appended to the editor in onActivityCreated.
         */
        String getMessageText();
    }

    /**
     * Tags under which the child fragments are added. initFragments looks them up again so that
     * fragments restored by the child FragmentManager are reused rather than added a second time.
     */
    private static final String CAMERA_FRAGMENT_TAG = "CAMERA_FRAGMENT_TAG";
    private static final String PHOTOS_FRAGMENT_TAG = "PHOTOS_FRAGMENT_TAG";
    private static final String WEB_FRAGMENT_TAG = "WEB_FRAGMENT_TAG";
    private static final String MEDIA_FRAGMENT_TAG = "MEDIA_FRAGMENT_TAG";

    /**
     * Handler codes for UI changes that must run on the handler's looper, such as clearing the
     * editor after a send.
     */
    private static final int CLEAN_INPUT_AFTER_SEND = 2345;
    private static final int DISABLE_INPUT_PANELS = 2347;
    private static final int ENABLE_INPUT_PANELS = 2346;

    /**
     * Alpha values for the send button: fully opaque when it can be pressed, half transparent when
     * it is disabled.
     */
    private static final float SEND_BUTTON_ENABLED_OPACITY = 1f;
    private static final float SEND_BUTTON_DISABLED_OPACITY = 0.5f;
    /**
     * Injected by RoboGuice before the fragment's lifecycle callbacks use it.
     */
    @Inject
    private GroupsStorage mGroupsStorage;
    @Inject
    private MessagesStorage mMessagesStorage;
    /**
     * Created in onCreateView. The touch listener on the info text and onDetach use it, so it must
     * exist before either can run.
     */
    private SoftKeyboardController mSoftKeyboardController;
    private View mFragmentRootView;
    /**
     * Indexed by Tab.ordinal(), so the order must match the Tab enum: KEYBOARD, PHOTO, LOCATION,
     * AUDIO. A Tab added without a matching icon makes setTabIndicator throw
     * ArrayIndexOutOfBoundsException.
     */
    private int[] mTabsIcons = new int[]{
            R.drawable.ic_input_keyboard,
            R.drawable.ic_camera_picture,
            R.drawable.ic_input_location,
            R.drawable.ic_input_audio
    };
    /**
     * True from onPause until onResume. onFocusChanged ignores focus events during that time.
     */
    private boolean isOnPause = false;
    private ViewGroup mTabs;
    private ViewGroup mContent;
    /**
     * Maps each Tab to the button that setTabIndicator created for it. collapseInputPanel uses it
     * to find the keyboard button again.
     */
    private HashMap<Tab, View> mTabsViewsHash = new HashMap<Tab, View>();
    private View.OnTouchListener mOnTabClickListener;
    /**
     * Last location chosen on the map. It is handed back to the map fragment each time the
     * location tab is reopened.
     */
    private LocationData mCustomLocation;
    private PhotosFragment mPhotosFragment;
    private WebMapFragment mWebMapFragment;
    private MediaFragment mMediaFragment;
    private CameraFragment mCameraFragment;
    private EditText mBodyEditText;
    private ImageButton mSendButton;
    private TextView mInfoTextView;
    /**
     * Child fragment currently shown in the content area. It is null until the first picker is
     * shown, and it still points at the last picker after hideCurrentFragment hides it.
     */
    private Fragment mCurrentFragment;
    /**
     * Highlighted tab button. Its view tag is a Tab, which onTabClicked and onTabContentChange
     * read.
     */
    private View mCurrentTab;
    /**
     * Cleanup for the picker on screen: it releases the camera, stops audio, or unregisters and
     * pauses the map. The flag chooses between running it on a new thread and running it inline.
     */
    private boolean mRunDisableCurrentFragmentActionInBackground;
    private Runnable mDisableCurrentFragmentAction;
    private Operation mCurrentOperation;
    private ViewGroup mAttachmentsRoot;
    private RecyclerView attachmentsView;
    private SendMessageFragmentCallback mSendMessageFragmentCallback;
    /**
     * Zero means not loaded yet. onCreate reads it from a property and falls back to
     * Integer.MAX_VALUE, and addMessageBodyTextFilters turns it into a LengthFilter.
     */
    private int sMessageLengthLimit = 0;
    /**
     * The estimate seeds mKeyboardHeight, so a picker has a height even before the keyboard has
     * been measured. A measured height replaces it only when it lies within 30% of the estimate.
     */
    private int mEstimatedKeyboardHeight = 0;
    /**
     * Display name produced by the group builder. sendMessage passes it on when it opens the
     * thread for a newly created group.
     */
    private String generatedApplicationGroupName = "";
    private boolean mIsContactDeleted = false;
    private int mKeyboardHeight = 0;
    private MgmServiceManager mgmServiceManager;
    /**
     * Guards against sending twice. The send paths set it before preparing attachments. It is
     * cleared by the sent broadcast, attachment failures, a cancelled or refused dialog, a missing
     * service manager, a disconnect and onResume.
     */
    private boolean mMessageIsBeingProcessed = false;
    private ComposerAttachmentsContainer attachmentsContainer;
    private SharedPreferences mSharedPreferences;
    private MessagingServiceManager mMessagingServiceManager;
    private IRecipientsProvider recipientProvider;
    /**
     * Target of the next send. It is set to the generated group address, to the first recipient,
     * or to the address of the group created in onSuccess.
     */
    private MsiAddress recipientAddress;

    /**
     * Kept after build so that onSuccess can compare the requested members with the members of the
     * created group.
     */
    ApplicationGroupHelper.ApplicationGroupBuilder applicationGroupBuilder = null;

    /**
     * Once this is set, pressing send only shows a toast.
     */
    public void setContactDeleted() { mIsContactDeleted = true; }

    /**
     * Receives the MESSAGE_SEND broadcast fired through the PendingIntent given to the service.
     * The flag is cleared only when the creator package in the intent matches this app's package,
     * so sends from other packages do not unlock sending.
     */
    BroadcastReceiver mSentMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = getActivity().getApplicationInfo().packageName;
            String packageNameFromIntent = intent.getStringExtra("KEY_INTENT_CREATOR_PACKAGE");
            if (packageName.equals(packageNameFromIntent)) {
                mMessageIsBeingProcessed = false;
            }
        }
    };

    /**
     * Text and attachment drafts are stored before draft observation stops. The receiver and the
     * service binding are released here to pair with onResume.
     */
    @Override
    public void onPause() {
        isOnPause = true;
        super.onPause();
        saveMessageDraft();
        attachmentsContainer.storeAsDraft();
        attachmentsContainer.stopObservingDrafts();
        getActivity().unregisterReceiver(mSentMessageReceiver);
        mgmServiceManager.unbindService();
    }

    /**
     * The length limit is read only while it is still zero. A missing property gives
     * Integer.MAX_VALUE, which in effect means no limit. The Mgm manager is created here,
     * initialised in onActivityCreated and bound in onResume.
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        if (sMessageLengthLimit == 0) {
            sMessageLengthLimit = PropertiesProviderHelper.getIntProperty(getActivity().getContentResolver(),
                    "messaging.XmppMessageBodyMaxLength", Integer.MAX_VALUE);
        }
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mgmServiceManager = new MgmServiceManager();
    }

    /**
     * Replaces the editor text with the stored draft, but only for an existing thread with a
     * non-empty draft.
     */
    private void restoreMessageDraft() {
        if (mSendMessageFragmentCallback.getThread() == null) {
            return;
        }

        String draft = readDraft();
        if (!TextUtils.isEmpty(draft)) {
            mBodyEditText.setText(draft);
            //Show keyboard causes focus and cursor to be set to the beginning of EditText,
            // so the line below moves the cursor to the end of EditText, in case the text is not empty.
            mBodyEditText.setSelection(mBodyEditText.getText().length());
        }
    }

    /**
     * An empty editor clears the stored draft instead of saving an empty string.
     */
    private void saveMessageDraft() {
        String message = mBodyEditText.getText().toString();

        if (!TextUtils.isEmpty(message)) {
            persistDraft(message);
        } else {
            clearDraft();
        }
    }

    /**
     * Does nothing for a new conversation without a thread.
     */
    private void persistDraft(String message) {
        if (mSendMessageFragmentCallback.getThread() != null) {
            mMessagesStorage.saveDraftMessageForThread(mSendMessageFragmentCallback.getThread().getThreadId(), message);
        }
    }

    private void clearDraft() {
        if (mSendMessageFragmentCallback.getThread() != null) {
            mMessagesStorage.clearDraftMessageForThread(mSendMessageFragmentCallback.getThread().getThreadId());
        }
    }

    /**
     * Reads the draft from the stored thread record rather than from the callback's thread object,
     * so it reflects what was last saved. It returns EMPTY_STRING without a thread and null when
     * storage has no record of it. restoreMessageDraft handles both through TextUtils.isEmpty.
     */
    public String readDraft() {
        if (mSendMessageFragmentCallback.getThread() == null) {
            return EMPTY_STRING;
        }

        MsiThread msiThread = mMessagesStorage.getThreadById(mSendMessageFragmentCallback.getThread().getThreadId());
        return msiThread != null ? msiThread.getDraft() : null;
    }

    /**
     * Attachments are loaded from the draft, and draft observation starts, only when the container
     * is empty, so items already held in memory are not replaced. The service manager is fetched
     * again on each resume. The sending flag is reset, and the receiver registered here is removed
     * in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        mgmServiceManager.bindService();

        if (!attachmentsContainer.hasAttachments()) {
            attachmentsContainer.readItemsFromDraft();
            attachmentsContainer.observeDrafts();
        }

        isOnPause = false;

        if (getActivity() instanceof MessagingServiceManagerProvider) {
            mMessagingServiceManager = ((MessagingServiceManagerProvider)getActivity()).getMessagingServiceManager();
        }

        restoreMessageDraft();
        mMessageIsBeingProcessed = false;

        getActivity().registerReceiver(mSentMessageReceiver,
                new IntentFilter("com.zalvidor.messagingapi.MESSAGE_SEND"));

        updateSendButtonAvailability();
    }

    /**
     * Fails at attach time if the host lacks either interface. The rest of the class casts to
     * neither and uses the stored references without null checks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (! (getActivity() instanceof SendMessageFragmentCallback)) {
            throw new ClassCastException("Activity must be instance of SendMessageFragmentCallback");
        }

        mSendMessageFragmentCallback = (SendMessageFragmentCallback) getActivity();

        if (!(getActivity() instanceof IRecipientsProvider)) {
            throw new ClassCastException("Parent activity must implement IRecipientsProvider");
        }
        recipientProvider = (IRecipientsProvider)getActivity();
    }

    /**
     * The keyboard is hidden while the editor reference is still valid, and only then is the
     * reference dropped.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mSendMessageFragmentCallback = null;
        mSoftKeyboardController.hideKeyboard(mBodyEditText);
        mBodyEditText = null;
    }

    /**
     * Views are bound before the child fragments are added into input_content. The editor may
     * receive focus, but the keyboard is then hidden, so the screen opens without it. The
     * window-wide focus listener is installed last, once the views it reads exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.send_message_container, container, false);

        initViews(rootView);
        initFragments();

        mSoftKeyboardController = new SoftKeyboardController(getActivity());

        mEstimatedKeyboardHeight = SoftKeyboardController.estimateKeyboardHeight(getActivity());
        mKeyboardHeight = mEstimatedKeyboardHeight;

        if (mSendMessageFragmentCallback.isContainerVisibleAtStart()) {
            mBodyEditText.requestFocus();
        }

        mSoftKeyboardController.hideKeyboard(mBodyEditText);

        setViewTreeObserver();

        return rootView;
    }

    /**
     * The attachments container needs the RecyclerView bound in onCreateView, and the pickers'
     * listeners need the container. That forces this order. The handler is created last, and
     * nothing earlier in this method posts to it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof ThreadActivity) {
            mFragmentRootView.getRootView().setBackgroundColor(getResources().getColor(R.color.chat_bg));
        }

        mgmServiceManager.onCreate(getActivity().getApplicationContext());
        attachmentsContainer = ComposerAttachmentsContainer.create(getActivity(), attachmentsView, mSendMessageFragmentCallback);
        attachmentsContainer.registerAttachmentListener(this);

        setAttachmentsListeners();

        mPhotosFragment.setAttachmentAddedListener(attachmentsContainer);

        if (mSendMessageFragmentCallback.isSipRaisedAtStartBySendMessageFragment()) {
            tabChangedToKeyboard();
            initKeyboardHeight();
        }

        appendMessageText();

        handler = new SendMessageFragmentHandler(this);
    }


    /**
     * Releases the attachments container and the Mgm service manager, the resources that
     * onActivityCreated set up.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        attachmentsContainer.destroy();
        mgmServiceManager.onDestroy();
    }

    /**
     * Appends rather than replaces, and then moves the cursor to the end of the combined text.
     */
    public void appendMessageText() {
        if (this.mSendMessageFragmentCallback.getMessageText() != null) {
            mBodyEditText.append(this.mSendMessageFragmentCallback.getMessageText());
            mBodyEditText.setSelection(mBodyEditText.getText().length());
        }
    }

    /**
     * The send button depends on whether any attachment exists, so every change to the list
     * re-evaluates it.
     */
    @Override
    public void onAttachmentsChanged(List<AttachmentItem> newList) {
        updateSendButtonAvailability();
    }

    @Override
    public void onAttachmentsCleared() {
        updateSendButtonAvailability();
    }

    @Override
    public void onAttachmentDeleted(AttachmentItem item) {
    }

    @Override
    public void onAttachmentAdded(AttachmentItem item) {
    }

    /**
     * Touching the info text hides the keyboard, then re-runs onTabClicked for the current tab
     * after 150 ms so that the picker is laid out again. Returning false leaves the touch
     * unconsumed. initTabsListeners must run before setTabIndicator, because each button takes
     * mOnTabClickListener at creation and would otherwise get null.
     */
    private void initViews(View view) {
        mSendButton = (ImageButton) view.findViewById(R.id.send_button);
        mBodyEditText = (EditText) view.findViewById(R.id.content);
        mInfoTextView = (TextView) view.findViewById(R.id.info);

        mInfoTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mSoftKeyboardController.hideKeyboard(mBodyEditText);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onTabClicked(mCurrentTab);
                    }
                }, HIDE_KEYBOARD_DELAYED);
                return false;
            }
        });

        mTabs = (LinearLayout) view.findViewById(R.id.tabs);
        mContent = (ViewGroup) view.findViewById(R.id.input_content);
        mAttachmentsRoot = (ViewGroup) view.findViewById(R.id.root);
        attachmentsView = (RecyclerView) view.findViewById(R.id.attachments_container);
        mFragmentRootView = view;

        initTabsListeners();
        for (Tab tab : Tab.values()) {
            setTabIndicator(getActivity(), tab);
        }

        mCurrentTab = mTabsViewsHash.get(Tab.KEYBOARD);

        setOnSendButtonClickListener();
        setMessageBodyTextObserver();
        addMessageBodyTextFilters();
    }

    /**
     * Fragments that the child FragmentManager restored are found by tag and reused, and missing
     * ones are added to input_content. All four are hidden in the same transaction, so no picker
     * is visible until a tab is chosen.
     */
    private void initFragments() {
        FragmentManager fragmentManager = getChildFragmentManager();

        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            mWebMapFragment = (WebMapFragment) fragmentManager.findFragmentByTag(WEB_FRAGMENT_TAG);
            if (mWebMapFragment == null) {
                mWebMapFragment = new WebMapFragment();
                fragmentTransaction.add(R.id.input_content, mWebMapFragment, WEB_FRAGMENT_TAG);
            }
            mMediaFragment = (MediaFragment) fragmentManager.findFragmentByTag(MEDIA_FRAGMENT_TAG);
            if (mMediaFragment == null) {
                mMediaFragment = new MediaFragment();
                fragmentTransaction.add(R.id.input_content, mMediaFragment, MEDIA_FRAGMENT_TAG);
            }
            mPhotosFragment = (PhotosFragment) fragmentManager.findFragmentByTag(PHOTOS_FRAGMENT_TAG);
            if (mPhotosFragment == null) {
                mPhotosFragment = new PhotosFragment();
                fragmentTransaction.add(R.id.input_content, mPhotosFragment, PHOTOS_FRAGMENT_TAG);
            }
            mCameraFragment = (CameraFragment) fragmentManager.findFragmentByTag(CAMERA_FRAGMENT_TAG);
            if (mCameraFragment == null) {
                mCameraFragment = new CameraFragment();
                fragmentTransaction.add(R.id.input_content, mCameraFragment, CAMERA_FRAGMENT_TAG);
            }
            hideFragment(fragmentTransaction, mWebMapFragment);
            hideFragment(fragmentTransaction, mMediaFragment);
            hideFragment(fragmentTransaction, mPhotosFragment);
            hideFragment(fragmentTransaction, mCameraFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * The map and audio pickers report attachments straight to the container. The photos picker is
     * wired in onActivityCreated and the camera when it is shown.
     */
    private void setAttachmentsListeners() {
        mMediaFragment.setAttachmentsListener(attachmentsContainer);
        mWebMapFragment.setAttachmentsListener(attachmentsContainer);
    }

    /**
     * The listener sits on the whole window's view tree, so onFocusChanged sees focus moving
     * anywhere in the window, not only inside this fragment.
     */
    private void setViewTreeObserver() {
        mContent.getRootView().getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                SendMessageFragment.this.onFocusChanged(oldFocus, newFocus);
            }
        });
    }

    /**
     * Only afterTextChanged acts: after each edit the send button is re-evaluated.
     */
    private void setMessageBodyTextObserver() {
        mBodyEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSendButtonAvailability();
            }
        });
    }

    /**
     * setFilters replaces any filters set in the layout, leaving only this length cap.
     */
    private void addMessageBodyTextFilters() {
        mBodyEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(sMessageLengthLimit)});
    }

    /**
     * Example: an empty editor with one attachment gives shallDisallowUserToSendMessage false, so
     * the button is enabled. An empty editor with no attachments disables it.
     */
    private void updateSendButtonAvailability() {
        if (shallDisallowUserToSendMessage()) {
            disableSendButton();
        } else {
            enableSendButton();
        }
    }

    private boolean shallDisallowUserToSendMessage() {
        return !userTypedTextMessage() && !hasAttachments();
    }

    /**
     * After onDetach the editor is null, which counts as no typed text.
     */
    private boolean userTypedTextMessage() {
        return mBodyEditText != null && !TextUtils.isEmpty(mBodyEditText.getText());
    }

    private void enableSendButton() {
        mSendButton.setAlpha(SEND_BUTTON_ENABLED_OPACITY);
        mSendButton.setEnabled(true);
    }

    private void disableSendButton() {
        mSendButton.setAlpha(SEND_BUTTON_DISABLED_OPACITY);
        mSendButton.setEnabled(false);
    }

    private boolean hasAttachments() {
        return attachmentsContainer.hasAttachments();
    }

    /**
     * A null oldFocus is the window's first focus event. The host decides whether the attachments
     * row is visible, and the editor is shown. On later events the row is shown only when the new
     * focus lies inside this fragment's view tree.
     */
    private void onFocusChanged(View oldFocus, View newFocus) {
        if (isOnPause) return;

        if (oldFocus == null) {
            if (mSendMessageFragmentCallback.isContainerVisibleAtStart()) {
                mAttachmentsRoot.setVisibility(View.VISIBLE);
            } else {
                mAttachmentsRoot.setVisibility(View.GONE);
            }
            changeToKeyboardMode();

        } else {
            if (checkIfSendFragmentHasFocus(newFocus)) {
                mAttachmentsRoot.setVisibility(View.VISIBLE);
            } else {
                mAttachmentsRoot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The keyboard is measured only while the keyboard tab is selected: its height is the root
     * view's height minus the bottom of the visible frame. Example: with an estimate of 800, a
     * measurement of 700 gives 100*100/800 = 12, which is below 30, so it is kept. A measurement
     * of 400 gives 50 and is rejected. The zero-estimate check also avoids division by zero.
     */
    private void initKeyboardHeight() {
        if (getActivity() != null && mCurrentTab != null) {
            if (Tab.KEYBOARD.equals(mCurrentTab.getTag())) {
                Rect visibleFrame = new Rect();
                View rootview = getActivity().getWindow().getDecorView();
                rootview.getWindowVisibleDisplayFrame(visibleFrame);
                int calculatedHeight = mFragmentRootView.getRootView().getHeight() - visibleFrame.bottom;

                //if keyboard is hidden calculatedHeight is equal 0.
                if (calculatedHeight != 0 && mEstimatedKeyboardHeight != 0) {
                    int couldChangeInPercentage = 30;
                    int currentChangeInPercentage = Math.abs(mEstimatedKeyboardHeight - calculatedHeight) * 100 / mEstimatedKeyboardHeight;

                    // keyboard height that was calculated dynamically cannot differ too much from the estimated height.
                    if (currentChangeInPercentage < couldChangeInPercentage) {
                        mKeyboardHeight = calculatedHeight;
                    }
                }
            }
        }
    }

    /**
     * Walks up the parent chain one level per call. It returns true when it reaches the fragment's
     * root view, and false at the top of the tree or when a parent is not a ViewGroup.
     */
    private boolean checkIfSendFragmentHasFocus(View newFocus) {
        boolean result = false;

        if (newFocus != null) {
            if (mFragmentRootView.equals(newFocus)) {
                result = true;
            } else {
                if (newFocus.getParent() instanceof ViewGroup) {
                    result = checkIfSendFragmentHasFocus((ViewGroup) newFocus.getParent());
                }
            }
        }
        return result;
    }

    /**
     * The weight of 1.0 gives every tab an equal share of the bar, and the keyboard tab starts
     * highlighted. The Tab tag lets the touch handler recover which tab was pressed.
     * Focusable-in-touch-mode lets changeToAttachmentMode move focus onto the button and off the
     * editor.
     */
    private void setTabIndicator(Context context, Tab tab) {
        final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        final ImageButton imageButton = new ImageButton(context);
        imageButton.setLayoutParams(param);
        imageButton.setImageResource(mTabsIcons[tab.ordinal()]);
        if (Tab.KEYBOARD.equals(tab)) {
            setSelectedTabAlpha(imageButton);
        } else {
            setUnselectedTabAlpha(imageButton);
        }
        imageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        imageButton.setTag(tab);
        imageButton.setFocusable(true);
        imageButton.setFocusableInTouchMode(true);
        imageButton.setOnTouchListener(mOnTabClickListener);
        mTabs.addView(imageButton);
        mTabsViewsHash.put(tab, imageButton);
    }

    /**
     * Acts on ACTION_DOWN and returns true for every event, so the buttons never see a click.
     */
    private void initTabsListeners() {
        mOnTabClickListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    onTabClicked(view);
                }
                return true;
            }
        };
    }

    private void setUnselectedTabAlpha(View v) {
        v.setAlpha(0.5f);
    }

    private void setSelectedTabAlpha(View v) {
        v.setAlpha(1.0f);
    }

    /**
     * Moves the highlight before switching mode. The keyboard tab shows the editor and keyboard,
     * and the other three share the attachment path, which picks the concrete picker later in
     * onTabContentChange.
     */
    private void onTabClicked(View view) {
        if (mCurrentTab != null) {
            setUnselectedTabAlpha(mCurrentTab);
        }
        setSelectedTabAlpha(view);
        mCurrentTab = view;

        Tab tab = (Tab) view.getTag();
        switch (tab) {
            case KEYBOARD:
                tabChangedToKeyboard();
                break;
            case PHOTO:
            case AUDIO:
            case LOCATION:
                changeToAttachmentMode(view);
                break;
            default:
                Log.e(TAG, "Not supported tab");
        }
    }

    /**
     * Runs after the content area has been resized. For the keyboard it does nothing.
     */
    private void onTabContentChange() {
        Tab tab = (Tab) mCurrentTab.getTag();
        switch (tab) {
            case PHOTO:
                changedToPhoto();
                break;
            case AUDIO:
                changedToAudio();
                break;
            case LOCATION:
                changedToLocation();
                break;
            default:
                break;
        }
    }

    /**
     * Only swaps the editor and the info text and refreshes the send button. The child fragments
     * and the keyboard are left as they are.
     */
    private void changeToKeyboardMode() {
        mBodyEditText.setVisibility(View.VISIBLE);
        mInfoTextView.setVisibility(View.GONE);
        updateSendButtonAvailability();
    }

    /**
     * The content tag records which mode the content area is in. The picker is hidden only when
     * the area was not already in keyboard mode. Focus, keyboard and resizing are skipped when the
     * fragment has no activity.
     */
    private void tabChangedToKeyboard() {
        changeToKeyboardMode();

        Tab tag = (Tab) mContent.getTag();
        if (!Tab.KEYBOARD.equals(tag)) {
            hideCurrentFragment();
        }

        Activity activity = getActivity();
        if (activity != null) {
            mBodyEditText.requestFocus();
            showKeyboard();
            updateSizeToShowKeyboard();
            mContent.setTag(Tab.KEYBOARD);
        }
    }

    public void hideKeyboard() {
        mSoftKeyboardController.hideKeyboard(mBodyEditText);
    }

    /**
     * The keyboard appears asynchronously, so its height is measured 700 ms later, when it is
     * expected to be fully up.
     */
    private void showKeyboard() {
        mSoftKeyboardController.showKeyboard(mBodyEditText);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initKeyboardHeight();
                updateSendButtonAvailability();
            }
        }, SHOW_KEYBOARD_DELAYED);
    }

    /**
     * Runs the picker's cleanup before hiding it. mCurrentFragment keeps pointing at the hidden
     * fragment.
     */
    private void hideCurrentFragment() {
        runDisableCurrentFragmentAction();
        if (mCurrentFragment != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                hideFragment(fragmentTransaction, mCurrentFragment);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * The map and camera cleanups run on a new thread. Stopping audio runs inline, and the gallery
     * sets no cleanup.
     */
    private void runDisableCurrentFragmentAction() {
        if (mDisableCurrentFragmentAction != null) {
            if (mRunDisableCurrentFragmentActionInBackground) {
                new Thread(mDisableCurrentFragmentAction).start();
            } else {
                mDisableCurrentFragmentAction.run();
            }
        }
    }

    /**
     * Collapses the picker area and lets the root wrap its content, so that only the editor row
     * sits above the keyboard.
     */
    private void updateSizeToShowKeyboard() {
        mCurrentOperation = Operation.SHOW_KEYBOARD;
        mContent.setVisibility(View.GONE);

        LinearLayout root = (LinearLayout) mFragmentRootView.findViewById(R.id.root);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(params);

        if (mCurrentOperation == Operation.SHOW_ATTACHMENTS) {
            updateSizeToShowAttachments();
        }
    }

    /**
     * Hides the keyboard, then waits 150 ms for it to go before showing the content area at
     * mKeyboardHeight, so the picker fills the space the keyboard used. If the keyboard was
     * requested during the wait, the layout is switched back. onTabContentChange then picks the
     * fragment for the selected tab.
     */
    private void updateSizeToShowAttachments() {
        mCurrentOperation = Operation.SHOW_ATTACHMENTS;
        mSoftKeyboardController.hideKeyboard(mBodyEditText);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //show all layout again
                mContent.setVisibility(View.VISIBLE);
                LinearLayout root = (LinearLayout) mFragmentRootView.findViewById(R.id.input_content);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) root.getLayoutParams();
                params.height = mKeyboardHeight;
                root.setLayoutParams(params);

                if (mCurrentOperation == Operation.SHOW_KEYBOARD) {
                    updateSizeToShowKeyboard();
                }
                onTabContentChange();
            }
        }, HIDE_KEYBOARD_DELAYED);
    }

    /**
     * Switches only when the area was not on the photo tab or when neither photo fragment is
     * visible. A device with a back camera opens the camera; otherwise the gallery opens.
     */
    private void changedToPhoto() {
        if (!Tab.PHOTO.equals(mContent.getTag()) || (!isFragmentVisible(mCameraFragment) && !isFragmentVisible(mPhotosFragment))) {
            if (HardwareHelper.backCameraExists()) {
                changeToCameraFragment();
            } else {
                changeToGalleryFragment();
            }
            mContent.setTag(Tab.PHOTO);
        }
    }

    /**
     * The cleanup runs only when a different fragment takes over, so reselecting the same picker
     * keeps it running. The hide and the show share one transaction. commitAllowingStateLoss lets
     * this run after the state has been saved, as the delayed layout runnable can, without
     * throwing.
     */
    private void hideCurrentFragmentAndShowNewFragment(Fragment newFragment) {
        if (newFragment != mCurrentFragment) {
            runDisableCurrentFragmentAction();
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        SendMessageFragment.hideFragment(transaction, mCurrentFragment);
        SendMessageFragment.showFragment(transaction, newFragment);
        transaction.commitAllowingStateLoss();
        mCurrentFragment = newFragment;
    }

    /**
     * Both this fragment and the container listen for location picks, and the cleanup unregisters
     * both and pauses the map on a background thread. The info text shows a prompt when the map is
     * already in selection state and is cleared otherwise.
     */
    private void changedToLocation() {
        Tab tab = (Tab) mContent.getTag();
        if (!Tab.LOCATION.equals(tab) || !isFragmentVisible(mWebMapFragment)) {
            if (mWebMapFragment.isStateInSelectLocation()) {
                selectLocationClicked();
            } else {
                mInfoTextView.setText(EMPTY_STRING);
            }
            mWebMapFragment.registerOnLocationSelectedListener(this);
            mWebMapFragment.registerOnLocationSelectedListener(attachmentsContainer);
            hideCurrentFragmentAndShowNewFragment(mWebMapFragment);
            mWebMapFragment.initCustomLocation(mCustomLocation);
            mRunDisableCurrentFragmentActionInBackground = true;

            mDisableCurrentFragmentAction = new Runnable() {
                @Override
                public void run() {
                    mWebMapFragment.unregisterOnLocationSelectedListener(SendMessageFragment.this);
                    mWebMapFragment.unregisterOnLocationSelectedListener(attachmentsContainer);
                    mWebMapFragment.pauseMap();
                }
            };

            mContent.setTag(Tab.LOCATION);
            mWebMapFragment.onMapDisplayedOnScreen();
        }
    }

    /**
     * The send button is disabled directly here. The next updateSendButtonAvailability call
     * enables it again if there is text or an attachment.
     */
    @Override
    public void locationSelected(LocationData loc) {
        mCustomLocation = loc;
        mSendButton.setEnabled(false);
        if (mCurrentFragment instanceof WebMapFragment && loc != null) {
            mInfoTextView.setText(loc.getAddress());
        }
    }

    /**
     * Replaces the stored location only once one has been selected. The address text changes only
     * while the map is the current fragment.
     */
    @Override
    public void addressUpdated(LocationData location) {
        if(mCustomLocation != null){
            mCustomLocation = location;
        }
        if (mCurrentFragment instanceof WebMapFragment && location != null) {
            mInfoTextView.setText(location.getAddress());
        }
    }

    @Override
    public void selectLocationClicked() {
        mInfoTextView.setText(getText(R.string.location_attachment_info));
    }

    /**
     * Passes the container's existing audio attachment to the media fragment so that it can show
     * it.
     */
    private void changedToAudio() {
        Tab tab = (Tab) mContent.getTag();
        if (!Tab.AUDIO.equals(tab) || !isFragmentVisible(mMediaFragment)) {
            mInfoTextView.setText(getText(R.string.audio_attachment_info));
            mMediaFragment.setAttachmentItem(attachmentsContainer.getAudioAttachment());
            hideCurrentFragmentAndShowNewFragment(mMediaFragment);
            mContent.setTag(Tab.AUDIO);
            mRunDisableCurrentFragmentActionInBackground = false;

            mDisableCurrentFragmentAction = new Runnable() {
                @Override
                public void run() {
                    mMediaFragment.stopAudio();
                }
            };
        }
    }

    /**
     * Called by the photos fragment. It is ignored unless the gallery is the picker on screen.
     */
    @Override
    public void changeToCamera() {
        if (mCurrentFragment instanceof PhotosFragment) {
            changeToCameraFragment();
        }
    }

    /**
     * A photo taken after the camera fragment has been destroyed is still saved, because the
     * container is stored as a draft. The camera resumes only after the transaction that shows it
     * has been committed.
     */
    private void changeToCameraFragment() {
        mInfoTextView.setText(getText(R.string.photo_attachment_info));
        mCameraFragment.setAttachmentListener(attachmentsContainer);
        mCameraFragment.setOperationFinishedAfterFragmentDestroyedCallback(new CameraFragment.OperationFinishedAfterFragmentDestroyed() {
            @Override
            public void itemSelected() {
                attachmentsContainer.storeAsDraft();
            }
        });
        mCameraFragment.setChangeToGalleryCallback(this);
        hideCurrentFragmentAndShowNewFragment(mCameraFragment);
        mCameraFragment.resumeCamera();
        mRunDisableCurrentFragmentActionInBackground = true;

        mDisableCurrentFragmentAction = new Runnable() {
            @Override
            public void run() {
                mCameraFragment.releaseCameraResources();
            }
        };
    }

    /**
     * Called by the camera fragment. It is ignored unless the camera is the picker on screen.
     */
    @Override
    public void changeToGallery() {
        if (mCurrentFragment instanceof CameraFragment) {
            changeToGalleryFragment();
        }
    }

    /**
     * The gallery needs no cleanup, so the previous runnable is cleared and does not run again.
     */
    private void changeToGalleryFragment() {
        mInfoTextView.setText(getText(R.string.gallery_attachment_info));
        mPhotosFragment.setChangeToCameraCallback(this);
        hideCurrentFragmentAndShowNewFragment(mPhotosFragment);
        mDisableCurrentFragmentAction = null;
    }

    /**
     * Focus moves onto the tab button so that the editor loses it. The panel is then resized for
     * the picker.
     */
    private void changeToAttachmentMode(View view) {
        view.requestFocus();
        mBodyEditText.setVisibility(View.GONE);
        mInfoTextView.setVisibility(View.VISIBLE);
        updateSendButtonAvailability();
        updateSizeToShowAttachments();
    }

    /**
     * The button is disabled at once, which stops repeated taps while the send is being checked.
     * For a new group, a unique UNS id is generated locally and stored in recipientAddress before
     * the check, because proceedSendMessageAfterAttachmentCompatiblityCheck reads it.
     */
    private void setOnSendButtonClickListener() {
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disableSendButton();

                if (mIsContactDeleted) {
                    showContactDeletedToast();
                } else if (isNewApplicationGroupRequested()) {
                    // generate user defined application MGM group
                    String newGroupUnsId = ApplicationGroupHelper.generateUniqueApplicationGroupUnsId(getActivity());
                    recipientAddress = MsiAddressFactory.createAddressUsingUnsIdFormat(newGroupUnsId);
                    verifyAttachmentCompatibleRecipients(recipientAddress);
                } else {
                    verifyAttachmentCompatibleRecipients(getAddress());
                }
               }
        });
    }

    /**
     * The warning appears only when all four conditions hold: the address is not
     * attachment-capable, at least one attachment exists, the provider reports the recipients as
     * not capable, and the user has not suppressed the warning for this id. Otherwise the send
     * continues without asking.
     */
    private void verifyAttachmentCompatibleRecipients(MsiAddress address) {
        if (!MsiAddressHelper.isAttachmentCapable(address)
                && attachmentsContainer.getAllAttachmentsCount() > 0 && !recipientProvider.isRecipientAttachmentCapable()
                && !isDialogIgnored(address.getMessagingUnsId())) {
            showThreadAttachmentIncapableDialog(address.getMessagingUnsId(), new AttachmentIncapableDialogCallback() {
                @Override
                public void acceptSendAttachments() {
                    proceedSendMessageAfterAttachmentCompatiblityCheck();
                }
            });
        } else {
            proceedSendMessageAfterAttachmentCompatiblityCheck();
        }
    }

    /**
     * On the group path the panels collapse and group creation starts; the send continues in
     * onSuccess. On the direct path the flag is set only after validation, because
     * validateBeforeSend fails while it is already true.
     */
    private void proceedSendMessageAfterAttachmentCompatiblityCheck() {
        if (isNewApplicationGroupRequested()) {
            handler.sendMessage(handler.obtainMessage(DISABLE_INPUT_PANELS));
            createApplicationGroupInMgm(recipientAddress.getMessagingUnsId());
        } else {
            if (validateBeforeSend(getAddress())) {
                mMessageIsBeingProcessed = true;
                recipientAddress = getAddress();
                prepareAttachmentsAndSendMessage();
            }
        }
    }

    /**
     * Closes any open picker and hides the keyboard while the group is being created.
     */
    private void disableInputPanels() {
        collapseInputPanel();
    }

    private void enableInputPanels() {

    }


    /**
     * Recipients are split into individual and group UNS ids, and the contact names are used to
     * generate a display name. The builder is kept in a field for onSuccess. If build throws, the
     * matching toast is shown and no send follows.
     */
    private void createApplicationGroupInMgm(String newGroupUnsId){
        Log.d(TAG, "Create application group in Mgm");

        Context applicationContext = getActivity().getApplicationContext();
        List<String> individualsUnsIds = new ArrayList<>();
        List<String> groupsUnsIds = new ArrayList<>();
        List<MsiAddress> recipients = recipientProvider.getRecipients();

        ApplicationGroupHelper.splitRecipientsToIndividualsAndGroups(recipients, individualsUnsIds, groupsUnsIds);

        List<String> contactNames = recipientProvider.getRecipientsDisplayNames();

        applicationGroupBuilder = new ApplicationGroupHelper.ApplicationGroupBuilder(applicationContext, mgmServiceManager)
                .withGroupUnsId(newGroupUnsId)
                .withIndividualMembersUnsIds(individualsUnsIds)
                .withNestedGroupsUnsIds(groupsUnsIds)
                .withGeneratedDisplayNameFromContacts(getActivity(), contactNames)
                .withResultsListener(this);

        try {
            applicationGroupBuilder.build();
            generatedApplicationGroupName = applicationGroupBuilder.getGeneratedApplicationGroupName();
        } catch (DisconnectedFromServiceException ex){
            showOperationFailedNetworkUnavailableToast();
            Log.d(TAG, "Disconnected from server" + ex);
        } catch (IncompatibleApiException e) {
            showOperationFailedIncompatibleApiToast();
            Log.d(TAG, "Incompatible Mgm api service" + e);
        }
    }


    /**
     * Partly added members are reported first. The created group's UNS id then becomes the
     * address, and that address goes through the same validation as a direct send.
     */
    @Override
    public void onSuccess(MgmGroup group) {
        Log.d(TAG, "application group created");
        checkAllMembersAdded(group);
        MsiAddress address = MsiAddressFactory.createAddressUsingUnsIdFormat(group.getUnsId());
        if (validateBeforeSend(address)) {
            recipientAddress = address;
            mMessageIsBeingProcessed = true;
            prepareAttachmentsAndSendMessage();
        } else {
            Log.d(TAG, address.getMessagingUnsId() + " incorrect");
        }
    }

    /**
     * Failures from individuals and from reference groups are combined. Example: with 5 members
     * requested and 2 not added, the message reports 3 added and names the 2 missing.
     */
    private void checkAllMembersAdded(MgmGroup createdGroup){
        Log.d(TAG, "checkAllMembersAdded:\n" + createdGroup.toString());

        List<String> contactsFailedToBeAdded = new ArrayList<>();
        contactsFailedToBeAdded.addAll(getNotAddedIndividuals(createdGroup));
        contactsFailedToBeAdded.addAll(getNotAddedReferenceGroups(createdGroup));

        if (!contactsFailedToBeAdded.isEmpty()){
            Context context = getActivity();
            if (context != null) {
                MgmOperationErrorHelper mgmOperationErrorHelper = new MgmOperationErrorHelper(context);
                String contactsNotAdded = mgmOperationErrorHelper.getPartiallySuccessMessage(
                        getNumberOfRequestedMembers() - contactsFailedToBeAdded.size(),
                        contactsFailedToBeAdded,
                        new ArrayList<String>(0));

                showGroupMembersPartiallyAdded(contactsNotAdded);
            } else {
                Log.d(TAG, "skipping showing members partially added to the group.. activity is destroyed");
            }
        }
    }

    /**
     * Counts the requested individuals plus the requested reference groups, both taken from the
     * builder.
     */
    private int getNumberOfRequestedMembers() {
        return applicationGroupBuilder.getRequestedIndividuals().size()
                + applicationGroupBuilder.getRequestedReferenceGroups().size();
    }

    /**
     * Each added id is removed from a copy of the requested ids, and what remains is turned into
     * display names. Example: requested [a, b, c] and added [a, c] leave [b]. List.remove drops
     * only the first of any duplicates.
     */
    private List<String> getNotAddedIndividuals(MgmGroup createdGroup){
        List<String> added = createdGroup.getIndividualMembers();
        List<String> requested = new ArrayList<>();
        requested.addAll(applicationGroupBuilder.getRequestedIndividuals());

        for ( String add : added ) {
            requested.remove( add );
        }

        List<String> names = new ArrayList<>(requested.size());

        for ( String unsId : requested ) {
            MsiAddress failedContact = MsiAddressFactory.createAddressUsingUnsIdFormat(unsId);
            String failedContactDisplayName = ContactsContainerActivity.getContactDisplayName(getActivity(), failedContact);
            names.add(failedContactDisplayName);
        }

        return names;
    }

    /**
     * Same subtraction as getNotAddedIndividuals, applied to the nested group members.
     */
    private List<String> getNotAddedReferenceGroups(MgmGroup createdGroup){
        List<String> added = createdGroup.getGroupMembers();
        List<String> requested = new ArrayList<>();
        requested.addAll(applicationGroupBuilder.getRequestedReferenceGroups());

        for ( String add : added ) {
            requested.remove( add );
        }

        List<String> names = new ArrayList<>(requested.size());

        for ( String unsId : requested ) {
            MsiAddress failedContact = MsiAddressFactory.createAddressUsingUnsIdFormat(unsId);
            String failedContactDisplayName = ContactsContainerActivity.getContactDisplayName(getActivity(), failedContact);
            names.add(failedContactDisplayName);
        }

        return names;
    }



    /**
     * The panels are re-enabled through the handler, and the result code picks the toast.
     * TOO_MANY_REQUESTS and any unlisted code share the service-unavailable message.
     */
    @Override
    public void onFailure(int resultCode, String message) {
        Log.d(TAG, "address for application group could not be created due to: "
                + "error code:" + resultCode + " message:" + message);

        handler.sendMessage(handler.obtainMessage(ENABLE_INPUT_PANELS));

        switch (resultCode) {
            case IMgmController.MgmResult.RETURN_CODE_NETWORK:
                showOperationFailedNetworkUnavailableToast();
                break;
            case IMgmController.MgmResult.SERVICE_UNAVAILABLE:
            case IMgmController.MgmResult.TOO_MANY_REQUESTS:
               showMgmServiceUnavailable();
                break;
            case IMgmController.MgmResult.RETURN_CODE_MGM_DISABLED:
                showMgmDisabled();
                break;
            case IMgmController.MgmResult.RETURN_CODE_MAX_GROUP_MEMBERS_COUNT_EXCEEDED:
                showMaxGroupMembersExceeded();
                break;
            default: showMgmServiceUnavailable();
        }
    }

    /**
     * Like the other show* helpers, it posts a SHOW_TOST message carrying a string resource id and
     * a duration. The handler shows the toast on its own looper.
     */
    private void showMgmDisabled() {
        Message message = handler.obtainMessage(SHOW_TOST);
        message.arg1 = R.string.group_creation_failed_mgm_disabled;
        message.arg2 = Toast.LENGTH_LONG;
        handler.sendMessage(message);
    }

    private void showMaxGroupMembersExceeded() {
        Message message = handler.obtainMessage(SHOW_TOST);
        message.arg1 = R.string.group_operation_failed_members_limit_exceeded;
        message.arg2 = Toast.LENGTH_LONG;
        handler.sendMessage(message);
    }

    private void showMgmServiceUnavailable() {
        Message message = handler.obtainMessage(SHOW_TOST);
        message.arg1 = R.string.group_creation_failed_unavailable;
        message.arg2 = Toast.LENGTH_LONG;
        handler.sendMessage(message);
    }

    private void showOperationFailedNetworkUnavailableToast() {
        Message message = handler.obtainMessage(SHOW_TOST);
        message.arg1 = R.string.group_creation_failed_network;
        message.arg2 = Toast.LENGTH_LONG;
        handler.sendMessage(message);
    }

    /**
     * The text is built at runtime, so it travels in obj under SHOW_TOST_WITH_MESSAGE, and arg1 is
     * not used.
     */
    private void showGroupMembersPartiallyAdded(String messageText) {
        Message message = handler.obtainMessage(SHOW_TOST_WITH_MESSAGE);
        message.arg2 = Toast.LENGTH_LONG;
        message.obj = messageText;
        handler.sendMessage(message);
    }

    private void showOperationFailedIncompatibleApiToast() {
        Message message = handler.obtainMessage(SHOW_TOST);
        message.arg1 = R.string.group_creation_failed_incompatible_api;
        message.arg2 = Toast.LENGTH_LONG;
        handler.sendMessage(message);
    }

    private void showAddressUndefined() {
        Message message = handler.obtainMessage(SHOW_TOST);
        message.arg1 = R.string.no_recipients_specified;
        message.arg2 = Toast.LENGTH_LONG;
        handler.sendMessage(message);
    }

    private void showNoService() {
        Message message = handler.obtainMessage(SHOW_TOST);
        message.arg1 = R.string.no_service;
        message.arg2 = Toast.LENGTH_LONG;
        handler.sendMessage(message);
    }

    private void showMessageIsBeeingProcessed() {
        Message message = handler.obtainMessage(SHOW_TOST);
        message.arg1 = R.string.message_is_being_processes;
        message.arg2 = Toast.LENGTH_LONG;
        handler.sendMessage(message);
    }

    private void showContactDeletedToast() {
        Message message = handler.obtainMessage(SHOW_TOST);
        message.arg1 = R.string.cannot_do_action_contact_was_removed;
        message.arg2 = Toast.LENGTH_LONG;
        handler.sendMessage(message);
    }

    /**
     * Delegates to the host activity, which decides whether the send should create a group.
     */
    private boolean isNewApplicationGroupRequested() {
        return recipientProvider.isNewApplicationGroupRequested();
    }

    /**
     * The checks short-circuit in order, so only the first failing check shows its toast. The
     * switch check returns true on success, while the others return true on a problem, which is
     * why only the first is not negated. The availability check runs before the group check, so
     * the service manager is non-null when checkGroupRecipientAddressIgnored uses it.
     */
    private boolean validateBeforeSend(MsiAddress address) {
        return validateMessagingServiceSwitchState() && !validateAddressType(address) &&
                !checkMesagingServiceAvalability() && !checkGroupRecipientAddressIgnored(address) && !checkMessageIsBeeingProcessed();
    }

    private boolean validateMessagingServiceSwitchState() {
        boolean isServiceEnabled = CrossProcessSsoProviderHelper.getMessagingServiceSwitchState(getActivity());
        Log.w(TAG, "isServiceEnabled = " + isServiceEnabled);
        if (isServiceEnabled == false) {
            showNoService();
        }
        return isServiceEnabled;
    }

    /**
     * Available only when the manager exists, has a messaging interface and is bound. It returns
     * true when the service is unavailable.
     */
    private boolean checkMesagingServiceAvalability() {
        boolean serviceIsUnavailable = true;
        if (mMessagingServiceManager != null && mMessagingServiceManager.getMessaging() != null && mMessagingServiceManager.isBound()) {
            serviceIsUnavailable = false;
        } else {
            Log.w(TAG, "Service is null");
            showNoService();
        }
        return serviceIsUnavailable;
    }

    /**
     * Returns true for an invalid address, meaning one whose type is ADDRESS_TYPE_UNDEFINED.
     */
    private boolean validateAddressType(MsiAddress address) {
        boolean addressTypeInvalid = false;
        if (Messaging.AddressColumns.AddressType.ADDRESS_TYPE_UNDEFINED.equals(address.getAddressType())) {
            Log.i(TAG, "User was trying send message to nobody. Address not specified. send operation aborted");
            showAddressUndefined();
            addressTypeInvalid = true;
        }
        return addressTypeInvalid;
    }

    /**
     * Returns true and shows a toast while a previous send is still in flight.
     */
    private boolean checkMessageIsBeeingProcessed() {
        boolean itIsBeeingProcessed = false;
        if (mMessageIsBeingProcessed == true) {
            Log.w(TAG, "message is still being processed");
            showMessageIsBeeingProcessed();
            itIsBeeingProcessed = true;
        }
        return itIsBeeingProcessed;
    }


    /**
     * The result defaults to true, so a service exception counts as ignored and blocks the send.
     * Addresses that are not groups skip the service call.
     */
    private boolean checkGroupRecipientAddressIgnored(MsiAddress address) {
        boolean groupRecipientIgnored = true;
        try {
            if (address.isGroup() && (mMessagingServiceManager.getMessaging().isGroupIgnored(address))) {
                Log.w(TAG, "Group " + address.getMessagingUnsId() + " is ignored");
                return true;
            }
            groupRecipientIgnored = false;
        } catch (DisconnectedFromServiceException e) {
            Log.w(TAG, "Problems with messaging service connection.", e);
            showNoService();
        } catch (IncompatibleApiException iea) {
            Log.w(TAG, "Incompatible service API.", iea);
            showOperationFailedIncompatibleApiToast();
        }
        return groupRecipientIgnored;
    }

    /**
     * The container prepares the attachments and answers through msiAttachmentsListStored or
     * msiAttachmentsProcessingFailed.
     */
    private void prepareAttachmentsAndSendMessage() {
        Log.i(TAG, "Prepare attachments and send message");

        attachmentsContainer.prepareMsiAttachmentsList(this);
    }

    /**
     * Posts the list to the handler, so sendMessage runs on the handler's looper rather than on
     * the caller's thread.
     */
    @Override
    public void msiAttachmentsListStored(List<MsiAttachment> msiAttachments) {
        Log.i(TAG, "MsiAttachments list stored");

        Message attachmentsStoredMessage = handler.obtainMessage(ATTACHMENTS_STORED);
        attachmentsStoredMessage.obj = msiAttachments;
        handler.sendMessage(attachmentsStoredMessage);
    }

    private void onAttachmentsListStored(List<MsiAttachment> msiAttachments){
        sendMessage(msiAttachments);
    }

    /**
     * Shows the error and clears the flag, so the user can try again.
     */
    @Override
    public void msiAttachmentsProcessingFailed() {
      showAttachmentProcessingFailed();
      mMessageIsBeingProcessed = false;
    }

    private void showAttachmentProcessingFailed() {
        Message message = handler.obtainMessage(SHOW_TOST);
        message.arg1 = R.string.error_unable_to_process_attachment;
        message.arg2 = Toast.LENGTH_LONG;
        handler.sendMessage(message);
    }


    /**
     * The checkbox state is saved only when the user confirms. Refusing or cancelling the dialog
     * clears the sending flag. The builder is handed to the handler, which shows the dialog.
     */
    public void showThreadAttachmentIncapableDialog(String address, AttachmentIncapableDialogCallback dialogResult){
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

        // Inflate "Do not show again" check-box
        View checkboxLayout = LayoutInflater.from(getActivity()).inflate(R.layout.do_not_show_again_checkbox, null);
        final CheckBox checkbox = (CheckBox) checkboxLayout.findViewById(R.id.skip);

        adb.setView(checkboxLayout);
        adb.setMessage(R.string.recipient_not_attachment_capable);
        adb.setPositiveButton(R.string.confirm_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateDontShowAgainCheckboxState(address, checkbox.isChecked());
                dialogResult.acceptSendAttachments();

            }
        });

        adb.setNegativeButton(R.string.cancel_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mMessageIsBeingProcessed = false;
            }
        });

        adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mMessageIsBeingProcessed = false;
            }
        });
        Message message = handler.obtainMessage(SHOW_DIALOG);
        message.obj = adb;
        handler.sendMessage(message);
    }

    /**
     * The key is the prefix followed by the recipient's UNS id, so each recipient is remembered
     * separately. commit writes it synchronously.
     */
    private void updateDontShowAgainCheckboxState(String address, boolean checked) {
        String key = WARNING_DIALOG_ATTACHMENTS_SHARED_PREFS + address;
        mSharedPreferences.edit().putBoolean(key, checked).commit();
    }

    /**
     * Defaults to false, so the warning appears until the user ticks the checkbox and confirms.
     */
    private boolean isDialogIgnored(String address) {
        String key = WARNING_DIALOG_ATTACHMENTS_SHARED_PREFS + address;
        return mSharedPreferences.getBoolean(key, false);
    }

    /**
     * The body is read when the attachments are ready, not when send was pressed. On success the
     * editor is cleared through the handler, the thread is opened and the host is notified.
     */
    private void sendMessage(List<MsiAttachment> msiAttachments) {
        String messageBody = mBodyEditText.getText().toString();
        MsiAddress msiAddress = recipientAddress;

        Intent broadcastReceiverIntent = new Intent("com.zalvidor.messagingapi.MESSAGE_SEND");
        broadcastReceiverIntent.setPackage(getActivity().getPackageName());
        // Request code 0, and every send uses the same action, so the PendingIntent for it is
        // reused. Mutable, because the service fills in KEY_INTENT_CREATOR_PACKAGE, which the
        // receiver registered in onResume checks.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0,
                broadcastReceiverIntent, PendingIntent.FLAG_MUTABLE);
        // Without a manager nothing is sent, and the flag is cleared so that a later attempt is
        // not blocked.
        if(mMessagingServiceManager == null){
            Log.w(TAG, "Messaging Service Manager is null");
            mMessageIsBeingProcessed = false;
        } else {
            try {
                mMessagingServiceManager.getMessaging().sendMessageWithAttachments(msiAddress, messageBody,
                        msiAttachments, pendingIntent);

                handler.sendMessage(handler.obtainMessage(CLEAN_INPUT_AFTER_SEND));

                // A new group's thread opens under the display name generated for it. Other
                // threads open by address alone.
                if (recipientProvider.isNewApplicationGroupRequested()) {
                    new ConversationsListController(getActivity()).startThreadActivity(msiAddress, generatedApplicationGroupName, true);
                } else {
                    new ConversationsListController(getActivity()).startThreadActivity(msiAddress, true);
                }

                mSendMessageFragmentCallback.onMessageSent();
            } catch (DisconnectedFromServiceException e) {
                mMessageIsBeingProcessed = false;
                showMessageIsBeeingProcessed();
                Log.e(TAG, "Send Message Failed", e);
            } catch (IncompatibleApiException iea) {
                Log.e(TAG, "Send Message Failed", iea);
                showOperationFailedIncompatibleApiToast();
            }
        }
    }

    /**
     * Clears the attachments, the text and the stored draft, so onPause will not save the sent
     * text again.
     */
    private void cleanMessageInputAfterSend() {
        attachmentsContainer.clearAttachments();
        mBodyEditText.setText(EMPTY_STRING);
        clearDraft();
    }

    /**
     * Only the first recipient is used. An empty list gives a placeholder address built by the
     * factory, so callers always receive an object.
     */
    private MsiAddress getAddress() {
        List<MsiAddress> recipients = recipientProvider.getRecipients();

        return recipients.isEmpty() ? createNullReplacingObject() : recipients.get(0);
    }

    private MsiAddress createNullReplacingObject(){
        return MsiAddressFactory.createAddressUsingUnsIdFormat(EMPTY_STRING);
    }


    /**
     * Acts only when the editor has focus or a picker is shown. The highlight returns to the
     * keyboard tab. An open picker is hidden and the panel collapses to keyboard mode, and the
     * soft keyboard is hidden in both branches.
     */
    public void collapseInputPanel(){
        if (mBodyEditText.isFocused() || !Tab.KEYBOARD.equals(mContent.getTag())) {
            if (mCurrentTab != null) {
                setUnselectedTabAlpha(mCurrentTab);
            }
            mCurrentTab = mTabsViewsHash.get(Tab.KEYBOARD);
            setSelectedTabAlpha(mCurrentTab);
            if (!Tab.KEYBOARD.equals(mContent.getTag())) {
                hideCurrentFragment();
                changeToKeyboardMode();
                updateSizeToShowKeyboard();
                SoftKeyboardController.hideKeyboard(getActivity(), mBodyEditText);
            } else {
                SoftKeyboardController.hideKeyboard(getActivity(), mBodyEditText);
            }
        }
    }

    /**
     * Tolerates null, so the first switch works while mCurrentFragment is still null.
     */
    protected static void showFragment(FragmentTransaction ft, Fragment f) {
        if (f != null) {
            ft.show(f);
        }
    }

    protected static void hideFragment(FragmentTransaction ft, Fragment f) {
        if (f != null) {
            ft.hide(f);
        }
    }

    /**
     * A null fragment counts as not visible.
     */
    protected boolean isFragmentVisible(Fragment fragment) {
        return fragment == null ? false : fragment.isVisible();
    }

    /**
     * The declaration order is the index into mTabsIcons and the left-to-right order of the tab
     * buttons, which initViews adds by iterating values().
     */
    private enum Tab {KEYBOARD, PHOTO, LOCATION, AUDIO}
}
