/*
 * Binds a cursor of messages to list rows, with one layout for messages this user sent and one for
 * received messages, picked by message type through getItemViewType. Each bind reads the message
 * for the cursor position through a position-keyed cache, clears state left on the recycled row,
 * shows the body, and starts an attachment loader on a shared executor. It then either merges the
 * row with the one above (hiding its header and pulling it up) or shows a full header with a
 * delivery status or sender name. Clicking a failed outgoing message opens a dialog that resends
 * or deletes it.
 */
package com.zalvidor.messaging.ui.thread;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.Messaging.MessageBaseColumns.MessageStatus;
import com.zalvidor.cs.internal.messaging.MessagingServiceManager;
import com.zalvidor.cs.internal.messaging.exception.DisconnectedFromServiceException;
import com.zalvidor.cs.internal.messaging.exception.IncompatibleApiException;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiMessage;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.cs.internal.messaging.model.helper.MsiAddressHelper;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.common.utils.TextUtil;
import com.zalvidor.messaging.msgcommon.DateUtil;
import com.zalvidor.messaging.msgcommon.attachments.storage.databasestorage.AttachmentsDbStorage;
import com.zalvidor.messaging.ui.contacts.AvatarView;
import com.zalvidor.messaging.ui.thread.attachments.helpers.DimensionHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadCursorAdapter extends CursorAdapter implements View.OnClickListener {

    private static final String EMPTY_STRING = "";

    private static final String TAG = ThreadCursorAdapter.class.getSimpleName();

    /**
     * Returned by getItemViewType; there are two types, so the list recycles only rows of the same
     * layout.
     */
    private static final int MY_MESSAGE_TYPE = 0;

    private static final int OTHERS_MESSAGE_TYPE = 1;

    private static final int TYPES_COUNT = 2;

    /**
     * Largest gap in sent time for two rows to merge; 150000 ms is two and a half minutes.
     */
    private static final int MERGE_MESSAGES_TIME_LIMIT_MILISEC = 150000;

    /**
     * Both the window during which a freshly sent message shows the "sent" label and the delay
     * before that label becomes the time.
     */
    private static final long SENT_STATUS_CHANGE_DELAY_MS = 1500;

    /**
     * Number of rows on each side of the bound row whose attachment heights are loaded ahead of
     * time.
     */
    private static final int INIT_NEIGHBOURS_COUNT = 5;

    /**
     * Set in the constructor from the bullet resource, with one space on each side; it goes before
     * the time in group conversations.
     */
    private final String STRING_BULLET_WITH_SPACES;

    private MessagingServiceManager mMessagingServiceManager;

    /**
     * Keys are cursor positions, not message IDs, so every entry is stale after the data changes;
     * onContentChanged and notifyDataSetChanged clear it. Entries may also be dropped by garbage
     * collection, and a miss just reads the cursor again.
     */
    private WeakHashMap<Integer, MsiMessage> messagesCache = new WeakHashMap<Integer, MsiMessage>();

    private final ListView mListView;

    private LayoutInflater mInflater;

    /**
     * One worker per core, shared by every attachment loader that any adapter starts.
     */
    private static final Executor threadExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    /**
     * Author string to resolved name, filled on first lookup and never evicted, so later contact
     * changes do not show up while the adapter lives.
     */
    private Map<String, String> mDisplayNameCache = new HashMap<String, String>();

    private String defaultUnknownDisplayName = EMPTY_STRING;

    /**
     * Holds the attachment container height for each message ID, so recycled rows get their height
     * before their attachments finish loading.
     */
    private AttachmentsContainerHeightCache mAttachmentsCache;

    /**
     * Passed to the highlighter on every bind; a new value only affects rows bound afterwards.
     */
    private String mSearchedText = null;

    /**
     * Vertical gap between message groups; a merged row is moved up by this amount and an unmerged
     * row gets it as bottom padding.
     */
    private int mDefaultMessagesSpace;

    private Context mContext;

    /**
     * Starts with no cursor; the list view is kept so click handlers can map a clicked view back
     * to its row position.
     */
    public ThreadCursorAdapter(Context context, ListView listView) {
        super(context, null, 0);
        mListView = listView;
        mContext = context;
        mAttachmentsCache = new AttachmentsContainerHeightCache(mContext);
        mInflater = LayoutInflater.from(mContext);
        defaultUnknownDisplayName = context.getResources().getString(R.string.unknown);
        // The cast applies to the dimension before the integer division, so a 50.0 px avatar gives
        // 50 / 4 = 12.
        mDefaultMessagesSpace = (int) context.getResources().getDimension(
                R.dimen.avatar_size) / 4;
        STRING_BULLET_WITH_SPACES = " " + mContext.getString(R.string.bullet) + " ";
    }

    /**
     * The manager goes to every attachment loader and is dereferenced by both buttons of the
     * failed-message dialog.
     */
    public void setMessagingServiceManager(MessagingServiceManager messagingServiceManager) {
        mMessagingServiceManager = messagingServiceManager;
    }

    /** {@inheritDoc} */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // The layout is chosen from the same type value that getItemViewType reports, so a
        // recycled view always matches its row's direction.
        boolean sentByLocalUser = isMyMessage(cursor);
        View view;
        if (sentByLocalUser) {
            view = getOutgoingMessageView();
        } else {
            view = getIncomingMessageView();
        }
        initViewHolder(view);
        // Gravity depends only on direction, so it is set once here instead of on every bind.
        setItemsGravity(view, sentByLocalUser);
        return view;
    }

    /**
     * Outbox messages count as the local user's; everything else counts as received.
     */
    private boolean isMyMessage(MsiMessage msiMessage) {
        return msiMessage.getMessageType().equals(Messaging.MessageBaseColumns.MessageType.MESSAGE_TYPE_OUTBOX);
    }

    /**
     * Reads the message at the cursor's current position, so the cursor must already be on the row
     * being asked about.
     */
    private boolean isMyMessage(Cursor cursor) {
        return getItemViewType(cursor) == MY_MESSAGE_TYPE;
    }

    private View getOutgoingMessageView() {
        return mInflater.inflate(R.layout.thread_list_outgoing_item, null, false);
    }

    private View getIncomingMessageView() {
        return mInflater.inflate(R.layout.thread_list_incoming_item, null, false);
    }

    /**
     * Lookups that find nothing leave null fields, because not every layout has every view; later
     * code null-checks the optional ones (avatar, sender container).
     */
    private void initViewHolder(View view) {
        ViewHolder myMessageViewHolder = new ViewHolder();
        myMessageViewHolder.senderTextView = (TextView) view.findViewById(R.id.sender_name);
        myMessageViewHolder.senderContainer = (ViewGroup) view.findViewById(R.id.sender_container);
        myMessageViewHolder.timeTextView = (TextView) view.findViewById(R.id.time);
        myMessageViewHolder.bodyTextView = (TextView) view.findViewById(R.id.message_body);
        myMessageViewHolder.sendingStatusIcon = (ImageView) view.findViewById(R.id.sending_status_icon);
        myMessageViewHolder.messageBodyLayout = (LinearLayout) view.findViewById(R.id.message_body_layout);
        myMessageViewHolder.attachmentsContainer = (LinearLayout) view.findViewById(R.id.attachmentsContainer);
        myMessageViewHolder.avatar = (AvatarView) view.findViewById(R.id.avatar);
        myMessageViewHolder.avatarContainer = (ViewGroup) view.findViewById(R.id.avatar_container);
        view.setTag(myMessageViewHolder);
    }

    /**
     * Only outgoing rows get listeners, because only their failed messages react to a click.
     */
    private void setClickListener(ViewHolder myMessageViewHolder) {
        if (myMessageViewHolder.timeTextView != null) {
            myMessageViewHolder.timeTextView.setOnClickListener(this);
        }

        if (myMessageViewHolder.bodyTextView != null) {
            myMessageViewHolder.bodyTextView.setOnClickListener(this);
        }
    }

    /**
     * Recycled views can move from outgoing to incoming use, so listeners are removed there.
     */
    private void removeClickListener(ViewHolder myMessageViewHolder) {
        if (myMessageViewHolder.timeTextView != null) {
            myMessageViewHolder.timeTextView.setOnClickListener(null);
        }

        if (myMessageViewHolder.bodyTextView != null) {
            myMessageViewHolder.bodyTextView.setOnClickListener(null);
        }
    }

    /**
     * Outgoing content lines up at the end edge and incoming content at the start edge.
     */
    private void setItemsGravity(View view, boolean sentByLocalUser) {
        ViewHolder messageViewHolder = (ViewHolder) view.getTag();

        if (sentByLocalUser) {
            messageViewHolder.attachmentsContainer.setGravity(Gravity.END);
            messageViewHolder.messageBodyLayout.setGravity(Gravity.END);
        } else {
            messageViewHolder.attachmentsContainer.setGravity(Gravity.START);
            messageViewHolder.messageBodyLayout.setGravity(Gravity.START);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // This lookup is cached by position; everything below works on the message object rather
        // than the cursor.
        MsiMessage msiMessage = getMsiMessageFromCursorOrCache(cursor, cursor.getPosition());
        initAttachmentsContainerHeight(msiMessage, context, cursor);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The view may have shown another message, so its attachment views, running loader and
        // pending status update are dropped first.
        clearState(viewHolder);

        // Reset before the merge decision, because a merged row leaves a negative translation and
        // an unmerged row leaves bottom padding.
        view.setTranslationY(0);
        viewHolder.messageBodyLayout.setPadding(0, 0, 0, 0);

        setSharedData(msiMessage, viewHolder);

        // A merged row gets neither status nor sender, so the full header setup runs only when no
        // merge happened.
        if (!checkIfMergeMessagesAndMerge(viewHolder, cursor, msiMessage, view)) {
            initNotMergeMessage(viewHolder, cursor, msiMessage);
        }
    }

    /**
     * Row 0 never merges. Otherwise the row merges with the row above when both come from the same
     * sender within the time limit and neither is failed or queued. A merged row hides its header,
     * gets the secondary bubble drawable and is moved up by the group gap.
     */
    private boolean checkIfMergeMessagesAndMerge(ViewHolder viewHolder, Cursor cursor, MsiMessage msiMessage, View view) {
        int currentCursorPosition = cursor.getPosition();
        if (currentCursorPosition > 0) {
            MsiMessage previousMessage = getMsiMessageFromCursorOrCache(cursor, currentCursorPosition - 1);
            // Reading the previous row may leave the cursor there, so it goes back before anything
            // else reads it.
            cursor.moveToPosition(currentCursorPosition);
            if (isMyMessage(msiMessage) && shouldMergeMessages(msiMessage, previousMessage, currentCursorPosition)) {
                hideViewsToMergeMessages(viewHolder);
                applyOutgoingBubbleStyleForMergedView(viewHolder);
                view.setTranslationY(-mDefaultMessagesSpace);
                return true;
            } else if (!isMyMessage(msiMessage) && shouldMergeMessages(msiMessage, previousMessage, currentCursorPosition)) {
                hideViewsToMergeMessages(viewHolder);
                applyIncomingBubbleStyleForMerged(viewHolder);
                view.setTranslationY(-mDefaultMessagesSpace);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the header and sets the group gap as bottom padding. The next row is then checked: if
     * it will not merge into this one, this row ends a group, so its bottom padding shrinks by the
     * item padding and its avatar gets the group gap below it.
     */
    private void initNotMergeMessage(ViewHolder viewHolder, Cursor cursor, MsiMessage msiMessage) {
        showViewsForNotMergedMessages(viewHolder);
        viewHolder.messageBodyLayout.setPadding(0, 0, 0, mDefaultMessagesSpace);
        if (viewHolder.avatar != null) {
            viewHolder.avatarContainer.setPadding(0, 0, 0, 0);
        }
        int currentCursorPosition =  cursor.getPosition();
        MsiMessage nextMessage = getMsiMessageFromCursorOrCache(cursor, currentCursorPosition + 1);
        cursor.moveToPosition(currentCursorPosition);
        // The current position is passed as the position argument, so on row 0 shouldMergeMessages
        // returns true and this block is skipped.
        if (!shouldMergeMessages(nextMessage, msiMessage, currentCursorPosition)) {
            viewHolder.messageBodyLayout.setPadding(0, 0, 0,
                    viewHolder.messageBodyLayout.getPaddingBottom()
                            - (int) mContext.getResources().getDimension(R.dimen.thread_item_padding));
            // The avatar is checked but the container is padded, so only layouts with an avatar
            // view are expected to have an avatar container.
            if (viewHolder.avatar != null) {
                viewHolder.avatarContainer.setPadding(0, 0, 0, mDefaultMessagesSpace);
            }
        }

        // Outgoing rows show delivery status and take clicks; incoming rows show the sender and
        // drop any listeners from an earlier use.
        if (isMyMessage(msiMessage)) {
            setMyMessageData(msiMessage, viewHolder);
            applyOutgoingBubbleStyle(viewHolder);
            setClickListener(viewHolder);
        } else {
            setOthersMessageData(msiMessage, viewHolder);
            applyIncomingBubbleStyle(viewHolder);
            removeClickListener(viewHolder);
        }
    }

    /**
     * The height estimate is attachment count times (thumbnail height plus padding); three
     * attachments at 200 + 8 px give 624. It is stored only for non-negative IDs without an
     * existing entry, so a height already recorded for a message is kept.
     */
    private void initAttachmentsContainerHeight(MsiMessage msiMessage, Context context, Cursor cursor) {
            int maxHeight = msiMessage.getAttachmentsCount() * (DimensionHelper.getThumbnailBasedAttachmentHeight(context.getResources())
                    + DimensionHelper.getThumbnailPadding(context.getResources()));
            if (!mAttachmentsCache.contains(msiMessage.getMessageID()) && msiMessage.getMessageID() >= 0) {
                mAttachmentsCache.putMaxAttachmentsContainerHeight(msiMessage.getMessageID(), maxHeight);
            }

        // Afterwards, heights for neighbouring rows are loaded so scrolling onto them finds a
        // cached value.
        mAttachmentsCache.loadAttachmentsHeight(msiMessage);

        int pos = cursor.getPosition();

        // Covers max(0, pos - 5) up to but not including min(pos + 5, count); at pos 2 of 20 rows
        // that is rows 0 to 6.
        for (int i = Math.max(0, pos - INIT_NEIGHBOURS_COUNT); i < Math.min(pos + INIT_NEIGHBOURS_COUNT, cursor.getCount()); i++) {
            mAttachmentsCache.loadAttachmentsHeight(getMsiMessageFromCursorOrCache(cursor, i));
        }

        // The loop reads other rows, so the cursor is put back on the bound row for the rest of
        // bindView.
        cursor.moveToPosition(pos);
    }

    private void clearState(ViewHolder viewHolder) {
        viewHolder.attachmentsContainer.removeAllViews();
        stopAttachmentLoaderIfRunning(viewHolder);
        removeSentStatusRunnable(viewHolder);
    }

    /**
     * Cancelling with interruption stops a loader that would otherwise fill this recycled row with
     * another message's attachments.
     */
    private void stopAttachmentLoaderIfRunning(ViewHolder viewHolder) {
        if (viewHolder.asyncLoader != null) {
            viewHolder.asyncLoader.cancel(true);
            viewHolder.asyncLoader = null;
        }
    }

    /**
     * Stops a pending change from "sent" to the time, so it cannot overwrite the status of the
     * message now bound here.
     */
    private void removeSentStatusRunnable(ViewHolder viewHolder) {
        viewHolder.timeTextView.removeCallbacks(viewHolder.postdelayedStatus);
        viewHolder.postdelayedStatus = null;
    }

    private void applyIncomingBubbleStyle(ViewHolder viewHolder) {
        viewHolder.bodyTextView.setTextColor(mContext.getResources().getColor(R.color.incoming_msg_body_text));
        setBodyBackgroundAndPaddingForIncoming(viewHolder, R.drawable.bg_chat_incoming);
    }

    private void applyIncomingBubbleStyleForMerged(ViewHolder viewHolder) {
        viewHolder.bodyTextView.setTextColor(mContext.getResources().getColor(R.color.incoming_msg_body_text));
        setBodyBackgroundAndPaddingForIncoming(viewHolder, R.drawable.bg_chat_2ndincoming);
    }

    private void applyOutgoingBubbleStyle(ViewHolder viewHolder) {
        viewHolder.bodyTextView.setTextColor(mContext.getResources().getColor(R.color.outgoing_msg_body_text));
        setBodyBackgroundAndPaddingForOutgoing(viewHolder, R.drawable.bg_chat_outgoing);
    }

    private void applyOutgoingBubbleStyleForMergedView(ViewHolder viewHolder) {
        viewHolder.bodyTextView.setTextColor(mContext.getResources().getColor(R.color.outgoing_msg_body_text));
        setBodyBackgroundAndPaddingForOutgoing(viewHolder, R.drawable.bg_chat_2ndoutgoing);
    }

    /**
     * Incoming bubbles have their arrow on the left, so the body's left padding and the attachment
     * container's left inset add the arrow width. The drawable is auto-mirrored, so it flips in
     * right-to-left layouts.
     */
    private void setBodyBackgroundAndPaddingForIncoming(ViewHolder viewHolder, int backgroundResourceId) {
        Resources resources = mContext.getResources();
        Drawable drawable = resources.getDrawable(backgroundResourceId);
        drawable.setAutoMirrored(true);
        viewHolder.bodyTextView.setBackground(drawable);
        int padding = (int) resources.getDimension(R.dimen.message_body_padding);
        int backgroundArrow = (int) resources.getDimension(R.dimen.message_background_arrow_width);
        viewHolder.bodyTextView.setPadding(padding + backgroundArrow, padding, padding, padding);
        viewHolder.attachmentsContainer.setPadding(backgroundArrow, 0, 0, 0);
    }

    /**
     * Mirror of the incoming case: the arrow width goes on the right of the body and the
     * attachment container.
     */
    private void setBodyBackgroundAndPaddingForOutgoing(ViewHolder viewHolder, int backgroundResourceId) {
        Resources resources = mContext.getResources();
        Drawable drawable = resources.getDrawable(backgroundResourceId);
        drawable.setAutoMirrored(true);
        viewHolder.bodyTextView.setBackground(drawable);
        int padding = (int) resources.getDimension(R.dimen.message_body_padding);
        int backgroundArrow = (int) resources.getDimension(R.dimen.message_background_arrow_width);
        viewHolder.bodyTextView.setPadding(padding, padding, padding + backgroundArrow, padding);
        viewHolder.attachmentsContainer.setPadding(0, 0, backgroundArrow, 0);
    }

    private void setMyMessageData(MsiMessage msiMessage, ViewHolder viewHolder) {
        setMessageStatus(msiMessage, viewHolder);
    }

    /**
     * Defaults are restored first, so any status not matched below leaves empty time text and no
     * icon. Sent and stored look the same, and delivered and seen both show the time with the same
     * icon.
     */
    private void setMessageStatus(MsiMessage msiMessage, ViewHolder viewHolder) {
        restoreStatusDefaults(viewHolder);
        MessageStatus status = msiMessage.getMessageStatus();
        if(status.equals(MessageStatus.MESSAGE_STATUS_SENDING)) {
            setSendingStatus(viewHolder);
        } else if(status.equals(MessageStatus.MESSAGE_STATUS_SENT) || status.equals(MessageStatus.MESSAGE_STATUS_STORED)) {
            setSentStatus(msiMessage, viewHolder);
        } else if(status.equals(MessageStatus.MESSAGE_STATUS_DELIVERED)) {
            setDeliveredStatus(msiMessage, viewHolder);
        }else if(status.equals(MessageStatus.MESSAGE_STATUS_SEEN)) {
            setSeenStatus(msiMessage, viewHolder);
        } else if(status.equals(MessageStatus.MESSAGE_STATUS_QUEUED)) {
            setQueuedStatus(viewHolder);
        } else if(status.equals(MessageStatus.MESSAGE_STATUS_FAILED)) {
            setFailedStatus(viewHolder);
        }
    }

    private void restoreStatusDefaults(ViewHolder viewHolder) {
        viewHolder.timeTextView.setText(EMPTY_STRING);
        viewHolder.sendingStatusIcon.setVisibility(View.GONE);
    }

    private void setSendingStatus(ViewHolder viewHolder) {
        viewHolder.timeTextView.setText(R.string.status_sending);
    }

    /**
     * A message dated within 1.5 s of now shows "sent" and posts a runnable that replaces it with
     * the time after 1.5 s; one 1000 ms old takes that path, one 2000 ms old shows the time at
     * once. The runnable is stored in the holder so a rebind can remove it.
     */
    private void setSentStatus(MsiMessage msiMessage, ViewHolder viewHolder) {
        if (Math.abs(msiMessage.getDate() - DateUtil.getUTCDate() ) < SENT_STATUS_CHANGE_DELAY_MS) {
            viewHolder.timeTextView.setText(R.string.status_sent);
            viewHolder.postdelayedStatus = new SentStatusTransformerRunnable(mContext, viewHolder.timeTextView, msiMessage);
            viewHolder.timeTextView.postDelayed(viewHolder.postdelayedStatus, SENT_STATUS_CHANGE_DELAY_MS);
        } else {
            viewHolder.timeTextView.setText(DateUtil.getTimeForMessage(msiMessage, mContext));
        }
    }

    /**
     * Holds the text view and context only weakly, so a pending post keeps neither alive, and does
     * nothing if either has been collected. The message is held strongly, for the time format.
     */
    static class SentStatusTransformerRunnable implements Runnable {
        private final WeakReference<TextView> mStatus;
        private final MsiMessage message;
        private WeakReference<Context> contextWeakReference;

        public SentStatusTransformerRunnable(Context context, TextView status, MsiMessage msiMessage) {
            mStatus = new WeakReference<TextView>(status);
            message = msiMessage;
            contextWeakReference = new WeakReference<>(context);
        }

        @Override
        public void run() {
            TextView textView = mStatus.get();
            Context context = contextWeakReference.get();
            if (textView != null && context != null) {
                textView.setText(DateUtil.getTimeForMessage(message, context));
            }
        }
    };

    /**
     * Only outgoing time and body views use this listener. The clicked view is mapped to its list
     * position and the message there is read from the adapter's cursor; only failed messages
     * react.
     */
    @Override
    public void onClick(View v) {
        if (mListView != null){
            int position = mListView.getPositionForView(v);
            final MsiMessage msiMessage = getMsiMessageFromCursorOrCache(getCursor(), position);
            if (msiMessage.getMessageStatus() == MessageStatus.MESSAGE_STATUS_FAILED) {
                    createMessageFailedToSendDialog(msiMessage).show();
            }
        }
    }

    /**
     * The positive button resends and the negative button deletes; in both cases the failed copy
     * is removed from the store.
     */
    private Dialog createMessageFailedToSendDialog(final MsiMessage msiMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.message_failed_to_send_dialog_message))
                .setPositiveButton(R.string.message_failed_to_send_dialog_positive_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // Attachments are reloaded from storage so the resent message
                                    // carries the same files as the failed one.
                                    List<MsiAttachment> attachments = AttachmentsDbStorage.getAttachmentsByMessageID(mContext, msiMessage);
                                    // The broadcast intent is limited to this app's package, so
                                    // the send-result broadcast reaches only this app.
                                    Intent sentIntent = new Intent("com.zalvidor.messagingapi.MESSAGE_SEND");
                                    sentIntent.setPackage(mContext.getPackageName());
                                    mMessagingServiceManager.getMessaging().sendMessageWithAttachments(msiMessage
                                            .getAddress(), msiMessage.getBody(), attachments, PendingIntent.getBroadcast(mContext, 0,
                                            sentIntent, PendingIntent.FLAG_MUTABLE));
                                    // Deleted only after the send call returns, so if the send
                                    // throws, the failed message stays in the store and the dialog
                                    // stays open.
                                    mMessagingServiceManager.getMessagingStore().deleteMessage(msiMessage.getMessageID());
                                    dialog.dismiss();
                                } catch (DisconnectedFromServiceException ex) {
                                    Log.e(TAG, "Exception during re-sending failed message: ", ex);
                                } catch (IncompatibleApiException iea) {
                                    Log.e(TAG, "Exception during re-sending failed message", iea);
                                }
                            }
                        })
                .setNegativeButton(R.string.message_failed_to_send_dialog_negative_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                mMessagingServiceManager.getMessagingStore().deleteMessage(msiMessage.getMessageID());
                                dialog.dismiss();
                            }
                        });
        return builder.create();
    }


    private void setDeliveredStatus(MsiMessage msiMessage, ViewHolder viewHolder) {
        viewHolder.timeTextView.setText(DateUtil.getTimeForMessage(msiMessage, mContext));
        viewHolder.sendingStatusIcon.setImageResource(R.drawable.ic_message_sent);
        viewHolder.sendingStatusIcon.setVisibility(View.VISIBLE);

    }

    private void setQueuedStatus(ViewHolder viewHolder) {
        viewHolder.timeTextView.setText(R.string.status_queued);
    }

    private void setFailedStatus(ViewHolder viewHolder) {
        viewHolder.timeTextView.setText(R.string.status_failed);
        viewHolder.sendingStatusIcon.setImageResource(R.drawable.ic_list_failed);
        viewHolder.sendingStatusIcon.setVisibility(View.VISIBLE);
    }

    private void setSeenStatus(MsiMessage msiMessage, ViewHolder viewHolder) {
        viewHolder.timeTextView.setText(DateUtil.getTimeForMessage(msiMessage, mContext));
        viewHolder.sendingStatusIcon.setImageResource(R.drawable.ic_message_sent);
        viewHolder.sendingStatusIcon.setVisibility(View.VISIBLE);

    }

    /**
     * Conversations with a single address show no sender name and a plain time. Group
     * conversations show the name and a bullet-prefixed time. The avatar is set in both cases, so
     * incoming layouts need sender, time and avatar views.
     */
    private void setOthersMessageData(MsiMessage msiMessage, ViewHolder viewHolder) {
        String displayName = getDisplayName(msiMessage);

        if (msiMessage.getAddress().isSingleAddress()) {
            viewHolder.senderTextView.setText(EMPTY_STRING);
            viewHolder.timeTextView.setText(DateUtil.getTimeForMessage(msiMessage, mContext));
        } else {
            viewHolder.senderTextView.setText(displayName);
            viewHolder.timeTextView.setText(getTimeForMessageWithBullet(msiMessage));
        }

        viewHolder.avatar.configureAvatarForIndividualContact(msiMessage.getAddress(), displayName);
    }

    /**
     * A null message or author gives an empty name without caching or a lookup. Otherwise the name
     * is looked up by author in the cache or resolved from contacts, falling back to the "unknown"
     * string, and the result is cached.
     */
    private String getDisplayName(MsiMessage msiMessage) {
        String displayName;
        if (msiMessage == null) {
            displayName = EMPTY_STRING;
        } else {
            String author = msiMessage.getAuthor();
            if (author == null) {
                Log.w(TAG, "author is null for message");
                displayName = EMPTY_STRING;
            } else {
                if (mDisplayNameCache.containsKey(author)) {
                    displayName = mDisplayNameCache.get(author);
                } else {
                    MsiAddress authorAddress = MsiAddressFactory
                            .createAddressUsingJidFormat(author);
                    displayName = MsiAddressHelper.getNameFromMsiAddress(mContext.
                            getContentResolver(), authorAddress);
                    if (TextUtils.isEmpty(displayName)) {
                        displayName = getDefaultUnknownDisplayName();
                    }
                    // The fallback is cached too, so an unresolved author is not looked up again.
                    mDisplayNameCache.put(author, displayName);
                }
            }
        }
        return displayName;
    }

    private String getDefaultUnknownDisplayName() {
        return defaultUnknownDisplayName;
    }

    /**
     * Produces the spaced bullet string followed by the formatted time.
     */
    private String getTimeForMessageWithBullet(MsiMessage msiMessage) {
        return  STRING_BULLET_WITH_SPACES + DateUtil.getTimeForMessage(msiMessage, mContext);
    }

    /**
     * The cached height is applied before the loader starts, so the row has its final size while
     * attachments load. The loader is stored in the holder so clearState can cancel it.
     */
    private void setSharedData(MsiMessage msiMessage, ViewHolder viewHolder) {
        setMessageBodyText(viewHolder, msiMessage);
        int height = mAttachmentsCache.getAttachmentsContainerHeight(msiMessage.getMessageID());
        viewHolder.setAttachmentContainerHeight(height);
        viewHolder.asyncLoader = new MessageAttachmentsLoader(mMessagingServiceManager,
                msiMessage, mContext, viewHolder, threadExecutor, height, mAttachmentsCache);
        viewHolder.asyncLoader.executeOnExecutor(threadExecutor);
    }

    /**
     * An empty or missing body hides the text view, leaving only attachments; otherwise the text
     * is shown with search matches highlighted in the color for its direction.
     */
    private void setMessageBodyText(ViewHolder viewHolder, MsiMessage msiMessage) {
        String messageText = null;
        boolean sentByLocalUser = false;

        if (msiMessage != null) {
            messageText = msiMessage.getBody();
            sentByLocalUser = isMyMessage(msiMessage);
        }

        if (TextUtils.isEmpty(messageText)) {
            viewHolder.bodyTextView.setVisibility(View.GONE);
        } else {
            viewHolder.bodyTextView.setVisibility(View.VISIBLE);
            highlightSearchResultsInViewHolder(viewHolder, messageText, sentByLocalUser);
        }
    }

    private void highlightSearchResultsInViewHolder(ViewHolder viewHolder, String messageText, boolean sentByLocalUser) {
        SpannableStringBuilder spannableBody = TextUtil.getSpannableStringWithHighlight(mContext, messageText, mSearchedText, sentByLocalUser ?
                R.color.search_results_outgoing_highlight : R.color.search_results_incoming_highlight, true);
        viewHolder.bodyTextView.setText(spannableBody);
    }

    @Override
    public int getViewTypeCount() {
        return TYPES_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // getItem moves the cursor to the position, which the cursor-based overload then reads.
        Cursor cursor = (Cursor)getItem(position);
        return getItemViewType(cursor);
    }

    /**
     * New content can put different messages at the same positions, so the position cache is
     * emptied.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        messagesCache.clear();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        messagesCache.clear();
    }

    private int getItemViewType(Cursor cursor) {
        MsiMessage msiMessage = getMsiMessageFromCursorOrCache(cursor, cursor.getPosition());
        return isMyMessage(msiMessage) ? MY_MESSAGE_TYPE : OTHERS_MESSAGE_TYPE;
    }

    /**
     * Checks the position cache first and otherwise builds the message from the cursor at that
     * position. Messages with a negative ID are returned but not cached, so they are read again on
     * each call.
     */
    public MsiMessage getMsiMessageFromCursorOrCache(Cursor cursor, int position) {
        MsiMessage msiMessage = messagesCache.get(position);
        if (msiMessage == null) {
            msiMessage = MsiMessage.getFromCursor(cursor, position);
            if (msiMessage.getMessageID() >= 0) {
                messagesCache.put(position, msiMessage);
            }
        }
        return msiMessage;
    }

    public void setSearchedText(String searchedText) {
        mSearchedText = searchedText;
    }

    /**
     * Merges only when the sent times are under 150000 ms apart, the sender matches and neither
     * message is failed or queued; sends at 10:00:00 and 10:02:00 (120000 ms) merge, 10:03:00
     * (180000 ms) does not. Position 0 returns true without any comparison.
     */
    private boolean shouldMergeMessages( MsiMessage currentMessage,
                                         MsiMessage previousMessage,
                                         int cursorPosition) {
        boolean shouldMergeMessages = true;
        if (cursorPosition != 0) {
            shouldMergeMessages &= Math.abs(currentMessage.getDateSent() - previousMessage.getDateSent())
                    < MERGE_MESSAGES_TIME_LIMIT_MILISEC;
            shouldMergeMessages &= isTheSameSender(currentMessage, previousMessage);
            shouldMergeMessages &= !isMessageFailedOrQueued(currentMessage);
            shouldMergeMessages &= !isMessageFailedOrQueued(previousMessage);
        }

        return shouldMergeMessages;
    }

    private boolean isMessageFailedOrQueued(MsiMessage message) {
        return message.getMessageStatus() == MessageStatus.MESSAGE_STATUS_FAILED ||
                message.getMessageStatus() == MessageStatus.MESSAGE_STATUS_QUEUED;
    }

    /**
     * An empty author on the newer message matches only an empty author on the older one;
     * otherwise the authors must be equal strings.
     */
    private boolean isTheSameSender(MsiMessage newerMessage, MsiMessage olderMessage) {
        return TextUtils.isEmpty(newerMessage.getAuthor()) ? TextUtils.isEmpty(olderMessage.getAuthor()) :
                        newerMessage.getAuthor().equals(olderMessage.getAuthor());
    }

    /**
     * Null checks allow for layouts without a sender container or avatar.
     */
    private void hideViewsToMergeMessages(ViewHolder viewHolder) {
        hideView(viewHolder.senderContainer);
        hideView(viewHolder.senderTextView);
        hideView(viewHolder.timeTextView);
        hideView(viewHolder.sendingStatusIcon);
        hideView(viewHolder.avatar);
    }

    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes hideViewsToMergeMessages for a recycled row that was merged before.
     */
    private void showViewsForNotMergedMessages(ViewHolder viewHolder) {
        showView(viewHolder.senderContainer);
        showView(viewHolder.senderTextView);
        showView(viewHolder.timeTextView);
        showView(viewHolder.sendingStatusIcon);
        showView(viewHolder.avatar);
    }

    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches one row's views in its tag, together with the attachment loader and the pending
     * status runnable that belong to that row's current message.
     */
    public static class ViewHolder {
        public AvatarView avatar;
        private ViewGroup avatarContainer;
        private LinearLayout attachmentsContainer;
        private TextView senderTextView;
        private TextView timeTextView;
        private TextView bodyTextView;
        private ImageView sendingStatusIcon;
        private MessageAttachmentsLoader asyncLoader;
        private Runnable postdelayedStatus;
        private LinearLayout messageBodyLayout;
        private ViewGroup senderContainer;

        public TextView getSenderTextView() {
            return senderTextView;
        }

        public TextView getTimeTextView() {
            return timeTextView;
        }
        public TextView getBodyTextView() {
            return bodyTextView;
        }
        public ImageView getSendingStatusIcon() {
            return sendingStatusIcon;
        }

        public LinearLayout getMessageBodyLayout() {
            return messageBodyLayout;
        }

        public LinearLayout getAttachmentsContainer() {
            return attachmentsContainer;
        }
        
        /**
         * Writes straight to the existing layout params, so the container must already have them
         * from inflation; the new size applies on the next layout pass.
         */
        public void setAttachmentContainerHeight(int h) {
            attachmentsContainer.getLayoutParams().height = h;
            attachmentsContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        
        /**
         * Forwards a changed item ID to the running loader; without a loader there is nothing to
         * update.
         */
        public void notifyItemChanged(long id) {
            if(asyncLoader != null) {
                asyncLoader.overloadIfNecessary(id);
            }
        }
    }
}
