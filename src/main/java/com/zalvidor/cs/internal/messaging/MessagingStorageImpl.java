/*
 * Reads and changes messaging data through a ContentResolver by building URIs under the Messaging
 * contract for threads, messages, attachments, search, read state and deletion. The Context and
 * resolver are held weakly and set by setContext, which must run first, since several methods
 * dereference mContentResolverRef without checking it. List methods get a Cursor, map each row
 * through the model's getFromCursor, close the cursor and return an empty list rather than null.
 * Message and thread listeners live in two GenericNotifier sets; the first listener added
 * registers a ContentObserver and emptying the set unregisters it. The observers turn each changed
 * URI's numeric last segment into a reloaded row and hand it to the listeners.
 */
package com.zalvidor.cs.internal.messaging;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.zalvidor.cs.internal.messaging.design.GenericNotifier;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiMessage;
import com.zalvidor.cs.internal.messaging.model.MsiSearchResult;
import com.zalvidor.cs.internal.messaging.model.MsiThread;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

class MessagingStorageImpl implements IMessagingStorage {

    /**
     * Both are weak, so this object does not keep the Context alive; once the resolver is gone,
     * the checked paths return null, false or an empty list instead of querying.
     */
    private WeakReference<Context> mContextRef;
    private WeakReference<ContentResolver> mContentResolverRef;
    private GenericNotifier<IMessageListener> mMessageListeners = new GenericNotifier<IMessageListener>();
    private GenericNotifier<IThreadListener> mThreadListeners = new GenericNotifier<IThreadListener>();
    /**
     * Built with no Handler, so onChange is not posted to a looper but runs on whatever thread
     * delivers the change.
     */
    private MessagesObserver mMessagesObserver = new MessagesObserver(null);
    private ThreadsObserver mThreadsObserver = new ThreadsObserver(null);

    /**
     * Passing null leaves both references with a null referent, which the resolver checks then
     * treat as having no resolver.
     */
    public void setContext(Context mContext) {
        this.mContextRef = new WeakReference<Context>(mContext);
        if (mContext == null) {
            this.mContentResolverRef = new WeakReference<ContentResolver>(null);
        } else {
            this.mContentResolverRef = new WeakReference<ContentResolver>(mContext.getContentResolver());
        }
    }

    @Override
    public List<MsiThread> getThreads() {
        return getThreads(getThreadsCursor());
    }

    @Override
    public List<MsiThread> getThreadsSortedByDate(String sortOrder) {
        return getThreads(getThreadsSortedByDateCursor(sortOrder));
    }

    /**
     * Starts from the cursor's current position, which for a fresh query is before the first row,
     * so every row is mapped in cursor order; a null cursor becomes an empty list.
     */
    private List<MsiThread> getThreads(Cursor cursor) {
        List<MsiThread> result = null;
        if (cursor != null) {
            result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                MsiThread msiThread = MsiThread.getFromCursor(cursor, cursor.getPosition());
                result.add(msiThread);
            }
            cursor.close();

        }
        if (result == null) {
            result = new ArrayList<MsiThread>();
        }
        return result;
    }

    @Override
    public Cursor getThreadsCursor() {
        return getThreadsCursorWithSortOrder(null);
    }

    @Override
    public Cursor getThreadsSortedByDateCursor(String sortOrder) {
        // The caller's text is appended after the column name, e.g. "DESC" gives the sort clause
        // "date DESC".
        return getThreadsCursorWithSortOrder("date " + sortOrder);
    }

    private Cursor getThreadsCursorWithSortOrder(String sortOrder) {
        // Checks the reference itself too, so this returns null instead of failing if setContext
        // has not run.
        ContentResolver cr = (this.mContentResolverRef != null) ? this.mContentResolverRef.get() : null;
        Cursor result = (cr != null) ?
                cr.query(Messaging.Threads.CONTENT_URI, null, null, null, sortOrder) : null;
        return result;
    }

    @Override
    public List<MsiMessage> getThreadMessages(long threadId) {
        return getThreadMessagesWithSortOrder(getThreadMessagesCursor(threadId));
    }

    @Override
    public List<MsiMessage> getThreadMessagesSortedByDate(long threadId, String sortOrder) {
        return getThreadMessagesWithSortOrder(getThreadMessagesSortedByDateCursor(threadId, sortOrder));
    }

    private List<MsiMessage> getThreadMessagesWithSortOrder(Cursor cursor) {
        List<MsiMessage> result = null;
        if (cursor != null) {
            result = new ArrayList<MsiMessage>(cursor.getCount());
            while (cursor.moveToNext()) {
                MsiMessage msiMessage = MsiMessage.getFromCursor(cursor, cursor.getPosition());
                result.add(msiMessage);
            }
            cursor.close();
        }
        if (result == null) {
            result = new ArrayList<MsiMessage>();
        }
        return result;
    }

    @Override
    public Cursor getThreadMessagesCursor(long threadId) {
        return getThreadMessagesCursorWithSortOrder(threadId, null);
    }

    @Override
    public Cursor getThreadMessagesSortedByDateCursor(long threadId, String sortOrder) {
        // Same scheme as the thread sort but on the message_date column, e.g. "ASC" gives
        // "message_date ASC".
        return getThreadMessagesCursorWithSortOrder(threadId, "message_date " + sortOrder);
    }

    /**
     * The thread id becomes the last path segment, e.g. 42 queries CONTENT_MESSAGES_BY_THREADS_URI
     * with "/42" appended; there is no selection, so the provider filters by that segment.
     */
    private Cursor getThreadMessagesCursorWithSortOrder(long threadId, String sortOrder) {
        Cursor result = null;
        if (this.mContentResolverRef.get() != null) {
            Uri uri = Uri.withAppendedPath(Messaging.Messages.CONTENT_MESSAGES_BY_THREADS_URI, Long.toString(threadId));
            result = this.mContentResolverRef.get().query(uri, null, null, null, sortOrder);
        }
        return result;
    }

    @Override
    public List<MsiMessage> searchMessages(String keyWord) {
        List<MsiMessage> messageList = null;

        // try-with-resources skips close for a null cursor. Each search hit costs a further query
        // by message id through getMessage, and hits that fail to parse or whose message row no
        // longer exists are left out.
        try (Cursor cursor = searchMessagesCursor(keyWord)) {
            if (cursor != null) {
                messageList = new ArrayList<MsiMessage>(cursor.getCount());
                while (cursor.moveToNext()) {
                    MsiSearchResult result = MsiSearchResult.getFromCursor(cursor, cursor.getPosition(), keyWord);

                    if (result != null) {

                        MsiMessage msiMessage = getMessage(result.getMessageId());

                        if (msiMessage != null) {
                            messageList.add(msiMessage);
                        }
                    }
                }
            }
        }
        if (messageList == null) {
            messageList = new ArrayList<MsiMessage>();
        }
        return messageList;
    }

    /**
     * Appends the id to Messages.CONTENT_URI and maps only row 0, so a missing row or a missing
     * resolver yields null.
     */
    private MsiMessage getMessage(long messageId) {
        MsiMessage msiMessage = null;
        ContentResolver cr = this.mContentResolverRef.get();
        if (cr == null) {
            return null;
        }
        try (Cursor messageCursor = cr
                .query(Uri.withAppendedPath(Messaging.Messages.CONTENT_URI, Long.toString(messageId)), null, null, null, null)) {
            if (messageCursor != null) {

                if (messageCursor.getCount() > 0) {
                    msiMessage = MsiMessage.getFromCursor(messageCursor, 0);
                }
            }
        }
        return msiMessage;
    }


    @Override
    public Cursor searchMessagesCursor(final String keyWord) {
        Cursor result = null;
        // A null or empty keyword returns null without querying. The keyword is URL-encoded as
        // UTF-8 and then path-encoded, since the provider decodes the segment before
        // SearchHelper.search URL-decodes it, e.g. "a b/c" becomes "a%2Bb%252Fc".
        ContentResolver cr = (this.mContentResolverRef != null) ? this.mContentResolverRef.get() : null;
        if (!TextUtils.isEmpty(keyWord) && (cr != null)) {
            try {
                Uri uri = Uri.withAppendedPath(Messaging.Messages.SEARCH_URI, Uri.encode(URLEncoder.encode(keyWord, "UTF-8")));
                result = cr.query(uri, null, null, null, null);
            } catch (UnsupportedEncodingException e) {
            }
        }
        return result;
    }

    @Override
    public boolean setThreadAsRead(long msiThreadId) {
        int rowsUpdated = 0;
        boolean result = false;
        ContentResolver cr = this.mContentResolverRef.get();
        if (cr != null) {
            // The thread id is appended to the SET_THREAD_READ path and update is called with no
            // values, so the provider decides what changes; true only when at least one row was
            // reported updated.
            Uri uri = Uri.withAppendedPath(Messaging.Threads.SET_THREAD_READ, String.valueOf(msiThreadId));
            rowsUpdated = cr.update(uri, null, null, null);
            if (rowsUpdated > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Order matters: existence is checked first, the thread id is read while the row still exists,
     * attachments go before the message, and the thread URI is notified even if the delete removed
     * nothing.
     */
    @Override
    public boolean deleteMessage(long msiMessageId) {
        boolean result = false;
        if (messageExistsInDatabase(msiMessageId)) {
            long msiThreadId = getMessageThreadId(msiMessageId);
            int numberOfMessagesDeleted = deleteFromDbMessageWithItsAttachments(msiMessageId);
            notifyThreadChange(msiThreadId);
            if (numberOfMessagesDeleted > 0) {
                result = true;
            }
        }
        return result;
    }

    private int deleteFromDbMessageWithItsAttachments(long msiMessageId) {
        deleteAllAttachmentsFromMessage(msiMessageId);
        return deleteMessageFromDatabase(msiMessageId);
    }

    /**
     * Relies on the message existing, since getMessage returns null for a missing row;
     * deleteMessage calls it only after messageExistsInDatabase succeeded.
     */
    private long getMessageThreadId(long msiMessageId) {
        MsiMessage msiMessage = getMessage(msiMessageId);
        return msiMessage.getThreadId();
    }

    /**
     * Notifies the per-thread messages URI, the same shape getThreadMessagesCursor queries, so
     * observers of that thread's message list see the deletion.
     */
    private void notifyThreadChange(long msiThreadId) {
        this.mContentResolverRef.get().notifyChange(Uri.withAppendedPath(Messaging.Messages.CONTENT_MESSAGES_BY_THREADS_URI, Long.toString(msiThreadId)), null);
    }

    private int deleteMessageFromDatabase(long msiMessageId) {
        return mContentResolverRef.get().
                delete(Uri.withAppendedPath(Messaging.Messages.CONTENT_URI, Long.toString(msiMessageId)), null, null);
    }

    /**
     * The attachment list is fetched only to decide whether to delete; one delete keyed by message
     * id then removes all of them. getAttachmentsForMessage never returns null, so only the size
     * check decides.
     */
    private void deleteAllAttachmentsFromMessage(long msiMessageId) {
        int messageAttachmentsAmount = 0;
        List<MsiAttachment> attachments = getAttachmentsForMessage(msiMessageId);
        if (attachments != null) {
            messageAttachmentsAmount = attachments.size();
        }
        if (messageAttachmentsAmount > 0) {
            mContentResolverRef.get()
                    .delete(Uri.withAppendedPath(Messaging.Attachments.CONTENT_URI_BY_MESSAGE_ID,
                            Long.toString(msiMessageId)), null, null);
        }
    }

    private boolean messageExistsInDatabase(long msiMessageId) {
        return getMessage(msiMessageId) != null;
    }

    /**
     * Deletes only the thread row by id and sends no change notification itself; true when the
     * provider reports at least one row removed.
     */
    @Override
    public boolean deleteThread(long msiThreadId) {
        boolean result = false;
        int rowsDeleted = 0;
        ContentResolver cr = mContentResolverRef.get();
        if (cr == null) {
            return false;
        }
        rowsDeleted = cr.
                delete(Uri.withAppendedPath(Messaging.Threads.CONTENT_URI, Long.toString(msiThreadId)), null, null);
        if (rowsDeleted > 0) {
            result = true;
        }
        return result;
    }

    @Override
    public List<MsiAttachment> getAttachmentsForMessage(long msiMessageId) {
        List<MsiAttachment> msiAttachments = null;

        Uri uri = Uri.withAppendedPath(Messaging.Attachments.CONTENT_URI_BY_MESSAGE_ID, Long.toString(msiMessageId));

        ContentResolver cr = mContentResolverRef.get();
        // Uses the six-argument query with a null CancellationSignal; a missing resolver gives a
        // null cursor, which try-with-resources accepts without closing.
        try (Cursor c = (cr != null) ? cr.query(uri, null, null, null, null, null) : null) {
            if (c != null) {
                msiAttachments = new ArrayList<>(c.getCount());

                while (c.moveToNext()) {
                    // The Context passed in comes from the weak reference and is null once it has
                    // been cleared.
                    msiAttachments.add(MsiAttachment.getFromCursor(this.mContextRef.get(), c, c.getPosition()));
                }
            }
        }

        if (msiAttachments == null) {
            msiAttachments = new ArrayList<>();
        }

        return msiAttachments;
    }

    @Override
    public boolean addMessageListener(IMessageListener messageListener) {
        boolean result;
        if (this.mContentResolverRef.get() == null) {
            // no content resolver, dont allow changes
            result = false;
        } else {
            // Captured before adding, so the observer is registered only on the change from no
            // listeners to one, never for later additions.
            boolean hadListeners = this.mMessageListeners.hasListeners();
            result = this.mMessageListeners.addListener(messageListener);
            if (result && !hadListeners) {
                // Registered only when the first listener was actually added. Descendant changes are
                // included, so per-message URIs also trigger the observer.
                this.mContentResolverRef.get().registerContentObserver(Messaging.Messages.CONTENT_URI, true, mMessagesObserver);
            }
        }

        return result;
    }

    @Override
    public boolean removeMessageListener(IMessageListener messageListener) {
        boolean result;
        if (this.mContentResolverRef.get() == null) {
            // no content resolver, dont allow changes
            result = false;
        } else {
            // Unregisters whenever the set is empty after this call, including when the listener
            // was not present and removal returned false.
            result = this.mMessageListeners.removeListener(messageListener);
            if (!this.mMessageListeners.hasListeners()) {
                this.mContentResolverRef.get().unregisterContentObserver(mMessagesObserver);
            }
        }

        return result;
    }

    @Override
    public boolean addThreadListener(IThreadListener threadListener) {
        boolean result;
        if (this.mContentResolverRef.get() == null) {
            // no content resolver, dont allow changes
            result = false;
        } else {
            // Same zero-to-one transition rule as message listeners, applied to the thread
            // observer.
            boolean hadListeners = this.mThreadListeners.hasListeners();
            result = this.mThreadListeners.addListener(threadListener);
            if (result && !hadListeners) {
                // Registered only when the first listener was actually added. Descendant changes are
                // included, so per-thread URIs also trigger the observer.
                this.mContentResolverRef.get().registerContentObserver(Messaging.Threads.CONTENT_URI, true, mThreadsObserver);
            }
        }

        return result;
    }

    @Override
    public boolean removeThreadListener(IThreadListener threadListener) {
        boolean result;
        if (this.mContentResolverRef.get() == null) {
            // no content resolver, dont allow changes
            result = false;
        } else {
            // As with messages, an empty set after the call unregisters the thread observer
            // whatever the removal result.
            result = this.mThreadListeners.removeListener(threadListener);
            if (!this.mThreadListeners.hasListeners()) {
                this.mContentResolverRef.get().unregisterContentObserver(mThreadsObserver);
            }
        }

        return result;
    }

    /**
     * Wraps the message in a task that GenericNotifier runs once per registered message listener.
     */
    protected void notifyMessageUpdate(MsiMessage message) {
        this.mMessageListeners.runTasksOnListeners(new NotifyMessageUpdateTask(message));
    }

    protected void notifyThreadUpdate(MsiThread thread) {
        this.mThreadListeners.runTasksOnListeners(new NotifyThreadUpdateTask(thread));
    }

    private class MessagesObserver extends ContentObserver {
        public MessagesObserver(Handler handler) {
            super(handler);
        }

        /**
         * The one-argument callback forwards a null URI, which the two-argument form ignores, so
         * only notifications carrying a URI reach listeners.
         */
        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Only URIs ending in a numeric segment notify, e.g. ".../17" reloads message 17; a
            // non-numeric last segment is dropped through NumberFormatException. If the row was
            // deleted, getMessage returns null and listeners receive null.
            String lastPath = uri != null ? uri.getLastPathSegment() : null;
            if (lastPath != null) {
                long messageId;
                try {
                    messageId = Long.parseLong(lastPath);
                    MsiMessage message = MessagingStorageImpl.this.getMessage(messageId);

                    MessagingStorageImpl.this.notifyMessageUpdate(message);
                } catch (NumberFormatException e) {
                    // no message id, no message to check against
                }
            }
        }
    }

    private class ThreadsObserver extends ContentObserver {
        public ThreadsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Same rule as messages: a null URI or a non-numeric last segment produces no thread
            // notification.
            String possibleThreadId = uri != null ? uri.getLastPathSegment() : null;
            MsiThread thread;
            if (possibleThreadId != null) {
                try {
                    // The parsed value is discarded; parsing only confirms the segment is numeric
                    // before it is used as a string selection argument.
                    Long.parseLong(possibleThreadId);
                    thread = getThread(possibleThreadId);

                    // A thread deleted before this lookup is reported to listeners as null.
                    MessagingStorageImpl.this.notifyThreadUpdate(thread);
                } catch (NumberFormatException e) {
                    // no thread id, no thread to check against
                }
            }
        }

        /**
         * Queries the whole threads URI with "_id= ?" bound to the id text and maps the first row,
         * or returns null when none matches.
         */
        private MsiThread getThread(String possibleThreadId) {
            MsiThread thread = null;
            try (Cursor cursor = mContentResolverRef.get().query(Messaging.Threads.CONTENT_URI, null,
                    "_id= ?", new String[]{possibleThreadId}, null)) {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        thread = MsiThread.getFromCursor(cursor, cursor.getPosition());
                    }
                }
            }
            return thread;
        }
    }

    /**
     * Holds the message captured when the change was seen; each run passes that same object to one
     * listener.
     */
    class NotifyMessageUpdateTask implements GenericNotifier.IGenericTask<IMessageListener> {

        MsiMessage message;

        public NotifyMessageUpdateTask(MsiMessage message) {
            this.message = message;
        }

        @Override
        public void run(IMessageListener iMessageListener) {
            iMessageListener.onMessageUpdate(message);

        }
    }

    /**
     * Holds the thread captured when the change was seen; each run passes that same object to one
     * listener.
     */
    class NotifyThreadUpdateTask implements GenericNotifier.IGenericTask<IThreadListener> {

        MsiThread thread;

        public NotifyThreadUpdateTask(MsiThread thread) {
            this.thread = thread;
        }

        @Override
        public void run(IThreadListener iThreadListener) {
            iThreadListener.onThreadUpdate(thread);

        }
    }
}
