// Stand-in for the messaging (XMPP) service of the Converged Services host (package com.zalvidor.nsc.android),
// bound by action com.zalvidor.messaging.MESSAGING_SERVICE_ACTION: signs on through SsoProvider, keeps the
// messages in MessagingProvider's database and reports sends, receipts and downloads by broadcast. There is no
// XMPP server: a sent message counts as sent once stored, receive() delivers an incoming one, and an attachment
// part is downloaded from the server's copy of its file that HostData keeps.
package com.zalvidor.nsc.android.host;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.zalvidor.cs.internal.messaging.IMessagingService;
import com.zalvidor.cs.internal.messaging.IMessagingServiceCallback;
import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.Messaging.MessageBaseColumns.ConversationType;
import com.zalvidor.cs.internal.messaging.Messaging.MessageBaseColumns.MessageStatus;
import com.zalvidor.cs.internal.messaging.Messaging.MessageBaseColumns.MessageType;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiAttachmentParts;
import com.zalvidor.cs.internal.messaging.model.MsiMessage;
import com.zalvidor.cs.internal.messaging.model.ServerConnectionState;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.cs.internal.mgm.MgmContract;
import com.zalvidor.messaging.sso.SsoProvider;
import com.zalvidor.messaging.sso.SsoStateListener;
import com.zalvidor.messaging.sso.TokenResponseListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MessagingHostService extends Service implements TokenResponseListener, SsoStateListener {

    public static final String PING_ACTION = "org.igniterealtime.smackx.ping.ACTION";

    private final RemoteCallbackList<IMessagingServiceCallback> mListeners = new RemoteCallbackList<>();
    private ServerConnectionState mState = ServerConnectionState.DISCONNECTED;
    private SsoProvider mSso;

    /** A ping is answered by reporting the connection state again. */
    private final BroadcastReceiver mPingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setState(mState);
        }
    };

    private final IMessagingService.Stub mBinder = new IMessagingService.Stub() {
        @Override
        public void sendXmppMessage(MsiAddress address, String body, PendingIntent pi) {
            send(address, body, Collections.<MsiAttachment>emptyList(), pi);
        }

        @Override
        public void sendXmppMessageWithAttachments(MsiAddress address, String body, List<MsiAttachment> attachments,
                PendingIntent pi) {
            send(address, body, attachments, pi);
        }

        @Override
        public void markGroupIgnored(MsiAddress groupAddress, boolean ignored) {
            groupAddress.setAddressIgnored(ignored);
            getContentResolver().update(Messaging.Address.CONTENT_URI, groupAddress.getContentValues(), null, null);
        }

        @Override
        public boolean isGroupIgnored(MsiAddress groupAddress) {
            try (Cursor c = db().rawQuery("SELECT ignored FROM addresses WHERE address_type = ? AND jid_address = ?",
                    new String[] {Integer.toString(groupAddress.getAddressType().ordinal()), groupAddress.getMessagingJid()})) {
                return c.moveToFirst() && c.getInt(0) == 1;
            }
        }

        @Override
        public List<String> getJoinedConversationMembers(MsiAddress address) {
            List<String> jids = new ArrayList<>();
            try (Cursor c = MgmProvider.database(MessagingHostService.this).rawQuery(
                    "SELECT uns_id FROM membership WHERE MsiGroupParent_UnsID = ? AND membership_type = ?",
                    new String[] {address.getMessagingUnsId().toLowerCase(),
                            Integer.toString(MgmContract.MembershipType.INDIVIDUAL.ordinal())})) {
                while (c.moveToNext()) {
                    jids.add(MsiAddressFactory.createAddressUsingUnsIdFormat(c.getString(0)).getMessagingJid());
                }
            }
            return jids;
        }

        @Override
        public void downloadAttachment(MsiAttachment attachment) {
            download(attachment.getAttachment());
            download(attachment.getThumbnail());
        }

        @Override
        public void downloadAttachmentPart(MsiAttachmentParts attachmentPart) {
            download(attachmentPart);
        }

        @Override
        public int getApiVersion() {
            return Messaging.API_VERSION;
        }

        @Override
        public ServerConnectionState getServerConnectionState() {
            return mState;
        }

        @Override
        public void addConnectionListener(IMessagingServiceCallback callback) {
            mListeners.register(callback);
        }

        @Override
        public void removeConnectionListener(IMessagingServiceCallback callback) {
            mListeners.unregister(callback);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(mPingReceiver, new IntentFilter(PING_ACTION), Context.RECEIVER_EXPORTED);
        mSso = SsoProvider.getInstance(getApplicationContext());
        mSso.addTokenResponseListener(this);
        mSso.addSsoStateListener(this);
        mSso.getToken();
    }

    @Override
    public void onDestroy() {
        mSso.removeTokenResponseListener(this);
        mSso.removeSsoStateListener(this);
        unregisterReceiver(mPingReceiver);
        mListeners.kill();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private SQLiteDatabase db() {
        return MessagingProvider.database(this);
    }

    private void setState(ServerConnectionState state) {
        mState = state;
        int n = mListeners.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                mListeners.getBroadcastItem(i).onServerConnectionStateChange(state);
            } catch (RemoteException ignore) {
                // the client is gone; RemoteCallbackList drops it
            }
        }
        mListeners.finishBroadcast();
    }

    @Override
    public void onTokenReceived(String username, String token) {
        setState(ServerConnectionState.CONNECTED);
    }

    @Override
    public void onLogOn(String username) {
        if (mState != ServerConnectionState.CONNECTED) {
            mSso.getToken();
        }
    }

    @Override
    public void onLogOff() {
        setState(ServerConnectionState.DISCONNECTED);
    }

    @Override
    public void onLogOffResponse() {
        setState(ServerConnectionState.DISCONNECTED);
    }

    @Override
    public void onNotConfigured() {
    }

    @Override
    public void onNetworkError() {
    }

    @Override
    public void onAuthError() {
    }

    /** Stores a message and returns it as read back from the database. */
    private MsiMessage store(MsiMessage message) {
        long[] ids = MessagingProvider.saveMessage(db(), message.getContentValues());
        MessagingProvider.notifyMessage(this, ids[0], ids[1]);
        return read(ids[0]);
    }

    private MsiMessage read(long messageId) {
        try (Cursor c = getContentResolver().query(
                Uri.withAppendedPath(Messaging.Messages.CONTENT_URI, Long.toString(messageId)), null, null, null, null)) {
            return MsiMessage.getFromCursor(c, 0);
        }
    }

    private static ConversationType conversationType(MsiAddress address) {
        return address.isAnyGroup() ? ConversationType.CONVERSATION_TYPE_GROUP_CHAT : ConversationType.CONVERSATION_TYPE_CHAT;
    }

    /**
     * Stores the outgoing message in its thread with its attachments, marks it sent, fires the PendingIntent
     * and broadcasts MESSAGE_SEND, both with the message and the package of the PendingIntent's creator.
     */
    private void send(MsiAddress address, String body, List<MsiAttachment> attachments, PendingIntent pi) {
        long now = System.currentTimeMillis();
        MsiMessage message = store(new MsiMessage.MessageBuilder(conversationType(address), body, address)
                .setMessageType(MessageType.MESSAGE_TYPE_OUTBOX)
                .setMessageStatus(MessageStatus.MESSAGE_STATUS_SENDING)
                .setAuthor(HostSettings.read(this, SsoProvider.USER_NAME))
                .setServerMessageId(UUID.randomUUID().toString())
                .setDate(now)
                .setRead(true)
                .createMessage());
        for (MsiAttachment attachment : attachments) {
            attach(attachment, message);
        }
        message.setMessageStatus(MessageStatus.MESSAGE_STATUS_SENT);
        message.setDateSent(System.currentTimeMillis());
        message = store(message);

        Intent extras = new Intent(Messaging.IntentActions.ACTION_MSG_SEND);
        extras.putExtra(Messaging.IntentActions.EXTRA_MESSAGE, message);
        if (pi != null) {
            extras.putExtra(Messaging.IntentActions.KEY_INTENT_CREATOR_PACKAGE, pi.getCreatorPackage());
            try {
                pi.send(this, 0, new Intent(extras));
            } catch (PendingIntent.CanceledException ignore) {
                // the sender no longer waits for the result
            }
        }
        sendBroadcast(extras);
    }

    /** Links a stored attachment to the message, or stores it; its parts count as sent. */
    private void attach(MsiAttachment attachment, MsiMessage message) {
        SQLiteDatabase db = db();
        ContentValues row = new ContentValues();
        row.put("message_id", message.getMessageID());
        row.put("server_message_id", message.getServerMessageId());
        if (attachment.getAttachmentId() > 0) {
            db.update("attachments", row, "_id = ?", new String[] {Long.toString(attachment.getAttachmentId())});
        } else {
            row.put("attachment_id", insertPart(db, attachment.getAttachment()));
            row.put("thumbnail_id", insertPart(db, attachment.getThumbnail()));
            db.insert("attachments", null, row);
        }
        for (MsiAttachmentParts part : new MsiAttachmentParts[] {attachment.getAttachment(), attachment.getThumbnail()}) {
            if (part != null && part.getAttachmentPartId() > 0) {
                setPartStatus(part.getAttachmentPartId(), MsiAttachmentParts.Status.SEND, part.getSize());
            }
        }
    }

    private static Long insertPart(SQLiteDatabase db, MsiAttachmentParts part) {
        if (part == null) {
            return null;
        }
        ContentValues row = new ContentValues();
        row.put("local_directory_path", part.getLocalDirectoryPath());
        row.put("size", part.getSize());
        row.put("mime_type", part.getMimeType());
        row.put("sha1", part.getSha1());
        row.put("file_name", part.getFileName());
        row.put("duration", part.getDuration());
        row.put("timestamp", part.getTimestamp());
        long id = db.insert("attachments_parts", null, row);
        part.setAttachmentPartId(id);
        return id;
    }

    private void setPartStatus(long partId, MsiAttachmentParts.Status status, int processedSize) {
        ContentValues values = new ContentValues();
        values.put("status", status.ordinal());
        values.put("processed_size", processedSize);
        getContentResolver().update(Uri.withAppendedPath(Messaging.AttachmentsParts.CONTENT_URI, Long.toString(partId)),
                values, null, null);
    }

    /** The host's folder of downloaded attachment files. */
    static File downloads(Context context) {
        File folder = new File(context.getFilesDir(), "host-attachments");
        folder.mkdirs();
        return folder;
    }

    /** The server's copy of an attachment part's file, named by the part's id. */
    public static File serverFile(Context context, long partId) {
        File folder = new File(context.getFilesDir(), "host-server");
        folder.mkdirs();
        return new File(folder, Long.toString(partId));
    }

    /** Copies the server's file of the part to its local path: DOWNLOADED, or DOWNLOAD_FAILED without one. */
    private void download(MsiAttachmentParts part) {
        if (part != null) {
            long id = part.getAttachmentPartId();
            try {
                Files.copy(serverFile(this, id).toPath(), new File(part.getLocalPath()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                setPartStatus(id, MsiAttachmentParts.Status.DOWNLOAD_FAILED, 0);
                return;
            }
            setPartStatus(id, MsiAttachmentParts.Status.DOWNLOADED, part.getSize());
            sendBroadcast(new Intent(Messaging.IntentActions.ACTION_ON_ATTACHMENT_FILE_DOWNLOADED));
        }
    }

    /**
     * Delivers an incoming message, as the XMPP server would: from a user's JID, or from a group's JID with the
     * author's JID. It is stored unread in its thread, then broadcast as MESSAGE_RECEIVE.
     */
    public MsiMessage receive(String fromJid, String authorJid, String body) {
        MsiAddress from = MsiAddressFactory.createAddressUsingJidFormat(fromJid);
        long now = System.currentTimeMillis();
        MsiMessage message = store(new MsiMessage.MessageBuilder(conversationType(from), body, from)
                .setMessageType(MessageType.MESSAGE_TYPE_INBOX)
                .setMessageStatus(MessageStatus.MESSAGE_STATUS_DELIVERED)
                .setAuthor(authorJid != null ? authorJid : fromJid)
                .setServerMessageId(UUID.randomUUID().toString())
                .setDate(now)
                .setDateSent(now)
                .createMessage());
        Intent intent = new Intent(Messaging.IntentActions.ACTION_MSG_RECEIVE);
        intent.putExtra(Messaging.IntentActions.EXTRA_MESSAGE, message);
        intent.putExtra(Messaging.IntentActions.KEY_FROM, fromJid);
        intent.putExtra(Messaging.IntentActions.KEY_BODY, body);
        sendBroadcast(intent);
        return message;
    }
}
