package com.zalvidor.messaging.msgcommon.provider;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.MsiMessage;
import com.zalvidor.cs.internal.messaging.model.MsiThread;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class MessagesStorage {

  private static final Logger LOGGER =
      LoggerFactory.getLogger(MessagesStorage.class);
  /**
   * The same -1 sentinel is the default read back from the loader Bundle when no thread ID was
   * stored.
   */
  public static final int NO_THREAD_ID = -1;
  public static final int ALL_THREAD_LOADER = 594;
  public static final int MESSAGES_IN_THREAD_LOADER = 849;
  /**
   * Loader IDs must differ from each other and from ContactsStorage.ALL_CONTACTS_LOADER wherever
   * one LoaderManager hosts several of them.
   */
  public static final int THREAD_FOR_ADDRESS_LOADER = 20150915;
  /**
   * The same Bundle key is written by initLoaderForMessagesInThread and read by
   * getCursorLoaderForMessagesInThread; both must use this constant.
   */
  private static final String LOADER_THREAD_ID = "threadID";
  /**
   * Query parameter name appended to the messages-by-thread URI to cap the number of rows
   * returned.
   */
  private static final String LIMIT = "LIMIT";
  /**
   * Has a leading space and no placeholders; the caller appends " (?,...?)" with one "?" per
   * argument.
   */
  public static final String SELECTION_GET_ADDRESSES_IN_SUBSET = " jid_address IN ";



  // SQL To Order oldest sent to newest sent by using the CreateDate when we don't have the DateSent (0 in the field)
  String ORDER_BY_DATE_SENT_BEFORE_CREATED = " CASE WHEN date_sent = 0 THEN message_date ELSE date_sent END ";

  private ContentResolver mContentResolver;

  @Inject
  public MessagesStorage(final ContentResolver contentResolver) {
    this.mContentResolver = contentResolver;
  }

  /**
   * saves or updates the message in the message database
   *
   * @param msiMessage message to save or update
   * @return number of affected rows
   */
  public int saveOrUpdate(final MsiMessage msiMessage) {
    // No selection is passed, so finding the row to write is left to the provider and the
    // message's own content values.
    return mContentResolver.update(Messaging.Messages.CONTENT_URI, msiMessage.getContentValues(), null, null);
  }

  /*
   * Address
   */

  /**
   * updates or saves (if new) {@link MsiAddress}
   *
   * @param msiAddress to write
   * @return update status
   */
  public int saveOrUpdate(final MsiAddress msiAddress) {
    return mContentResolver.update(Messaging.Address.CONTENT_URI, msiAddress.getContentValues(), null, null);
  }

  /**
   * set all messages within this {@link MsiThread} as having been read.
   * The content resolver query will do the "where [thread] is [thread-id]..."
   * 
   * @param threadId
   *          threadId of the given {@link MsiThread}
   * @return number of messages read.
   */
  public synchronized int setThreadAsRead(final long threadId) {
    int result = 0;

    // The thread ID is carried in the URI path and the ContentValues are empty; the URI alone
    // tells the provider what to change.
    Uri UpdateUri = Uri.withAppendedPath(Messaging.Threads.SET_THREAD_READ, String.valueOf(threadId));
    ContentValues cv = new ContentValues();

    result = mContentResolver.update(UpdateUri, cv, null, null);
    return result;
  }

  /**
   * Marks the thread as attachment incapable.
   * 
   * @param threadId
   *          threadId of the given {@link MsiThread}
   * @return number of rows updated.
   */
  public synchronized int markThreadAsAttachmentIncapable(long threadId) {
    int result = 0;

    // Like setThreadAsRead, this is synchronized on the instance, so the two thread-flag updates
    // never run at the same time.
    Uri updateUri =
        Uri.withAppendedPath(Messaging.Threads.SET_THREAD_ATTACHMENT_INCAPABLE, String.valueOf(threadId));
    ContentValues cv = new ContentValues();

    result = mContentResolver.update(updateUri, cv, null, null);
    return result;
  }


  /**
   * get the {@link MsiThread} which the specified address is part of
   * 
   * @param address
   *          Address to look in the database for
   * @return the MsiThread or null if none are found
   */
  public MsiThread getThreadForAddress(final MsiAddress address) {
    MsiThread result = null;
    // The address type is matched by enum ordinal, so reordering that enum changes which rows
    // match. The argument order must follow the two placeholders in
    // SELECTION_GET_ADDRESS_BY_TYPE_AND_STRING.
    final String[] addressArgs = {
        Integer.toString(address.getAddressType().ordinal()), address.getMessagingJid()
    };
    final String sort = "message_date DESC";

    final Cursor cursor =
        mContentResolver
            .query(Messaging.Threads.CONTENT_URI, null,
                MessagingDatabaseConstants.Selections.SELECTION_GET_ADDRESS_BY_TYPE_AND_STRING, addressArgs, sort);

    if (null != cursor) {
      try {
        // Rows are sorted newest first, so when several threads match, row 0 is the most recently
        // active one.
        if (cursor.getCount() > 0) {
          result = MsiThread.getFromCursor(cursor, 0);
        }
      } finally {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * get list of threads from multiple addresses.
   * 
   * performs a single SELECT with all addresses in an IN clause.
   * 
   * @param addresses
   *          array of addresses to use to get the associated thread.
   * @return list of MsiThreads
   */
  public List<MsiThread> getThreadsForAddresses(final MsiAddress[] addresses) {
    // Requires at least one address, because the last placeholder is written after the loop; an
    // empty array throws ArrayIndexOutOfBoundsException. Only the JID is matched, not the address
    // type. Example: three addresses give " jid_address IN  (?,?,?)".
    final String[] addressArgs = new String[addresses.length];
    final StringBuilder seletion = new StringBuilder(SELECTION_GET_ADDRESSES_IN_SUBSET);

    /** build the arguments needed for the query */
    seletion.append(" (");

    for (int i = 0; i < addresses.length - 1; i++) {
      addressArgs[i] = addresses[i].getMessagingJid();
      seletion.append("?,");
    }

    addressArgs[addresses.length - 1] = addresses[addresses.length - 1].getMessagingJid();
    seletion.append("?)");

    // The capacity is only a hint; one address may map to zero or several threads.
    final List<MsiThread> threads = new ArrayList<MsiThread>(addresses.length);
    MsiThread msiThread = null;

    final Cursor cursor =
        mContentResolver.query(Messaging.Threads.CONTENT_URI, null, seletion.toString(), addressArgs, null);

    if (null != cursor) {
      try {
        if (cursor.getCount() > 0) {

          // moveToNext starts before the first row, so every row is visited, including row 0.
          while (cursor.moveToNext()) {
            msiThread = MsiThread.getFromCursor(cursor, cursor.getPosition());
            threads.add(msiThread);
          }
        }
      } finally {
        cursor.close();
      }
    }
    return threads;
  }

  public MsiThread getThreadById(final long threadId) {
    MsiThread result = null;

    // Returns null when no row has this ID.
    Uri uri = Uri.withAppendedPath(Messaging.Threads.CONTENT_URI, Long.toString(threadId));

    Cursor cursor = mContentResolver.query(uri, null, null, null, null);

    if (null != cursor) {
      try {
        if (cursor.getCount() > 0) {

          result = MsiThread.getFromCursor(cursor, 0);
        }
      } finally {
        cursor.close();
      }
    }

    return result;
  }

  /**
   * Saves a draft message for a specific threadID.
   *
   * Note: this only sets the message text, not the attachment.
   *
   * @param threadID The ID of the thread.
   * @param draftMessage The text of the draft message.
   */
  public void saveDraftMessageForThread(final long threadID, final String draftMessage) {
    final ContentValues values = new ContentValues(1);
    // Storing null here clears the draft; see clearDraftMessageForThread.
    values.put("draft", draftMessage);
    mContentResolver.update(
        Uri.withAppendedPath(Messaging.Threads.MESSAGE_DRAFT,
            Long.toString(threadID)),
        values,
        null,
        null);
  }

  /**
   * Clears a draft message for a specific threadID. Does not delete the thread.
   *
   * @param threadID The ID of the thread.
   */
  public void clearDraftMessageForThread(final long threadID) {
    // Writes a null draft; the thread row itself stays.
    saveDraftMessageForThread(threadID, null);
  }

  /**
   * get message based on message database id
   * 
   * @param messageId
   *          messageId of message to get info for
   * @return {@link MsiMessage}
   */
  public MsiMessage getMessage(long messageId) {
    Uri uri = Uri.withAppendedPath(Messaging.Messages.CONTENT_URI, Long.toString(messageId));

    Cursor result = mContentResolver.query(uri, null, null, null, null);
    MsiMessage message = null;

    if (null != result) {
      if (result.getCount() > 0) {
        // Only the first row is used, even if the URI matches several.
        message = MsiMessage.getFromCursor(result, 0);
      }
      result.close();
    }

    return message;
  }

  /**
   * get message based on message database server message id
   *
   * @param serverId
   *          String messageId of message to get info for
   * @return {@link MsiMessage}
   */
  public MsiMessage getMessageByServerId(String serverId) {
     LOGGER.debug("getMessageByServerId");
     // Uri.withAppendedPath takes the server ID as already-encoded path text; it is not escaped
     // here.
     Uri uri = Uri.withAppendedPath(Messaging.Messages.CONTENT_MESSAGES_BY_SERVER_MESSAGE_ID, serverId);

     Cursor result = mContentResolver.query(uri, null, null, null, null);
     MsiMessage message = null;

     if (null != result) {
       if (result.getCount() > 0) {
         message = MsiMessage.getFromCursor(result, 0);
       }
       result.close();
     }
     // Logs only whether a message was found, never its content.
     LOGGER.debug("getMessageByServerId returned message:"+(message != null));
     return message;
  }


  /**
   * Returns list of unsent MsiMessages that should be sent to server when online again.
   * <p/>
   * - return empty list if there is no data;
   * 
   * @return list of unsent MsiMessages
   */
  public List<MsiMessage> getPendingMessages() {
    List<MsiMessage> results = new ArrayList<MsiMessage>();

    // Returns an empty list when nothing is pending or the query returns no cursor.
    Cursor cursor = mContentResolver.query(Messaging.Messages.UNSENT_MESSAGES_URI, null, null, null, null);

    MsiMessage message = null;

    if (null != cursor) {
      while (cursor.moveToNext()) {
        message = MsiMessage.getFromCursor(cursor, cursor.getPosition());

        results.add(message);
      }

      cursor.close();
    }

    return results;
  }

  /**
   * Return list of messages located in sending state
   * @return List of messages
   */
  public List<MsiMessage> getMessagesInSendingState() {
    List<String> qArgs = new ArrayList<>(1);
    StringBuilder qSel = new StringBuilder();

    addMessageSendingMessageConditionToQueryAndArgs(qSel, qArgs);

    return getMessagesForCustomSelection(qSel, qArgs.toArray(new String[0]));
  }

  private void addMessageSendingMessageConditionToQueryAndArgs(final StringBuilder qSel, final List<String> qArgs) {
    qSel.append("status = ? ");
    // Status is compared by enum ordinal, so stored values depend on the MessageStatus declaration
    // order.
    qArgs.add(Integer.toString(Messaging.MessageBaseColumns.MessageStatus.MESSAGE_STATUS_SENDING.ordinal()));
  }

  public List<MsiMessage> getPendingMessagesForAddresses(final MsiAddress[] addresses) {
    List<MsiThread> threads = getThreadsForAddresses(addresses);
    if (threads.isEmpty()) {
      return new ArrayList<MsiMessage>();
    }
    List<String> qArgs = new ArrayList<>(addresses.length + 1);
    StringBuilder qSel = new StringBuilder();

    // Builds "status = ?  AND thread_id IN (?,?)". The args are the queued ordinal first, then one
    // thread ID per thread, in placeholder order.
    addMessagePendingMessageConditionToQueryAndArgs(qSel, qArgs);
    qSel.append(" AND ");

    // At least one thread is present here, as addThreadsConditionToQueryAndArgs requires; an empty
    // thread list returned early above.
    addThreadsConditionToQueryAndArgs(threads, qSel, qArgs);

    return getMessagesForCustomSelection(qSel, qArgs.toArray(new String[0]));
  }

  private List<MsiMessage> getMessagesForCustomSelection(final StringBuilder qSel, final String[] qArgs) {
    List<MsiMessage> results = new ArrayList<MsiMessage>();

    Cursor cursor = null;
    try {
      cursor = mContentResolver.query(Messaging.Messages.CONTENT_URI, null, qSel.toString(), qArgs, null, null);
      MsiMessage message;
      if (null != cursor) {
        while (cursor.moveToNext()) {
          message = MsiMessage.getFromCursor(cursor, cursor.getPosition());

          results.add(message);
        }
      }
    } finally {
      if (null != cursor) {
        cursor.close();
      }
    }
    return results;
  }

  private void addThreadsConditionToQueryAndArgs(final List<MsiThread> threads, final StringBuilder qSel,
                                                 final List<String> qArgs) {
    qSel.append("thread_id");
    qSel.append(" IN (");

    // The last placeholder is added outside the loop, so there is no trailing comma. For this
    // reason the list must not be empty.
    for (int i = 0; i < threads.size() - 1; i++) {
      qArgs.add(Long.toString(threads.get(i).getThreadId()));
      qSel.append("?,");
    }

    qArgs.add(Long.toString(threads.get(threads.size() - 1).getThreadId()));
    qSel.append("?)");
  }

  private void addMessagePendingMessageConditionToQueryAndArgs(final StringBuilder qSel, final List<String> qArgs) {
    qSel.append("status = ? ");
    qArgs.add(Integer.toString(Messaging.MessageBaseColumns.MessageStatus.MESSAGE_STATUS_QUEUED.ordinal()));
  }

  /**
   * get list of unread threads
   * 
   * @param mostRecentThread
   *          number of threads to limit to (limit results to 'this many most recently used threads')
   * @return list of {@link MsiThread}
   */
  public List<MsiThread> getUnreadThreads(int mostRecentThread) {
    // Rows whose read column is NULL are not matched, since NULL<>1 is not true in SQL.
    final String _read_Selection = "read<>? ";
    final String[] _read_Selection_args = {
        Integer.toString(1)
    };
    final String sort = "message_date DESC";

    int maxResults = 0;

    Cursor result =
        mContentResolver.query(Messaging.Threads.CONTENT_URI, null, _read_Selection, _read_Selection_args, sort);

    List<MsiThread> results = new ArrayList<MsiThread>();
    if (null != result) {
      // A value of 0 means every unread thread. Otherwise the result is capped by the row count: 5
      // requested with 3 rows gives 3. A negative value gives an empty list.
      maxResults = mostRecentThread == 0 ? result.getCount() : mostRecentThread;
      maxResults = Math.min(result.getCount(), maxResults);

      for (int i = 0; i < maxResults; i++) {
        // Rows come newest first, so the first maxResults rows are the most recently active
        // threads.
        results.add(MsiThread.getFromCursor(result, i));
      }
      result.close();
    }

    return results;
  }

  /**
   * get a list of unread messages for this thread
   * 
   * @param threadId
   *          {@link MsiThread} to retrieve messages for
   * @param limit
   *          how many to retrieve (0 == all)
   * @return list of unread {@link MsiMessage}
   */
  public List<MsiMessage> getUnreadMessagesForThread(final long threadId, final int limit) {
    final String unread_Selection = "message_read <>? ";
    final String[] unread_Selection_args = {
        Integer.toString(1)
    };

    return getMessagesForThread(threadId, unread_Selection, unread_Selection_args, limit);
  }

  /**
   * get a list of messages for this thread
   * 
   * @param threadId
   *          {@link MsiThread} to retrieve messages for
   * @param limit
   *          how many to retrieve (0 == all)
   * @return list of {@link MsiMessage}
   */
  public List<MsiMessage> getMessagesForThread(final long threadId, final int limit) {
    return getMessagesForThread(threadId, null, null, limit);
  }
  /**
   * get a list of completed messages for this thread
   * 
   * @param threadId
   *          {@link MsiThread} to retrieve messages for
   * @param limit
   *          how many to retrieve (0 == all)
   * @return list of completed {@link MsiMessage}
   */
  public List<MsiMessage> getCompletedMessagesForThread(final long threadId, final int limit) {

    // The four placeholders take the four status ordinals below, in order.
    final String status_Selection = "status IN (?,?,?,?) ";
    final String[] status_Selection_args = {
        Integer.toString(Messaging.MessageBaseColumns.MessageStatus.MESSAGE_STATUS_DELIVERED.ordinal()),
        Integer.toString(Messaging.MessageBaseColumns.MessageStatus.MESSAGE_STATUS_SEEN.ordinal()),
        Integer.toString(Messaging.MessageBaseColumns.MessageStatus.MESSAGE_STATUS_SENT.ordinal()),
        Integer.toString(Messaging.MessageBaseColumns.MessageStatus.MESSAGE_STATUS_STORED.ordinal())
    };

    return getMessagesForThread(threadId, status_Selection, status_Selection_args, limit);
  }

  public List<MsiMessage> getMessagesForThread(final long threadId, final String selection,
      final String[] selArgs, final int limit) {
    Uri messagesByThreadsUri = Uri.withAppendedPath(Messaging.Messages.CONTENT_MESSAGES_BY_THREADS_URI,
            Long.toString(threadId));

    // A limit of 0 or less means no cap. The cap is passed as a URI query parameter for the
    // provider to apply, not in the SQL.
    if (limit > 0) {
      Uri.Builder uriBuilder = messagesByThreadsUri.buildUpon();
      uriBuilder.appendQueryParameter(LIMIT, Integer.toString(limit));
      messagesByThreadsUri = uriBuilder.build();
    }

    Cursor result =
        mContentResolver.query(messagesByThreadsUri, null, selection, selArgs,
            ORDER_BY_DATE_SENT_BEFORE_CREATED +" DESC");

    List<MsiMessage> results = new ArrayList<MsiMessage>();

    if (null != result) {
      for (int i = 0; i < result.getCount(); i++) {
        results.add(MsiMessage.getFromCursor(result, i));
      }

      result.close();
    }

    return results;
  }

  /**
   * retrieves the number of messages which are unread but have been received since the time
   * indicated
   * 
   * this is most useful when used to load "last session's" data
   * 
   * @param time
   *          time to look back to for unread messages
   * @return long value indicating the number of unread messages
   */
  public long getUnreadMessagesCount(final long time) {
    long unreadNumber = 0;

    /*------------------------*
	 * unread messages from all time...
	 * ----------------------*/
    if (time == 0) {
      unreadNumber = getUnreadMessagesCount();

    } else {
      // Only messages strictly after time are counted, so time must use the same units as
      // message_date. The count is the cursor row count, so every matching row is queried.
      final String _selection = "message_read<>? AND message_date>?";
      final String[] _selection_args = {
          Integer.toString(1), Long.toString(time)
      };

      Cursor result =
          mContentResolver.query(Messaging.Messages.CONTENT_URI, null, _selection, _selection_args, null);

      if (null != result) {
        unreadNumber = result.getCount();
        result.close();
      }
    }

    return unreadNumber;
  }


  /**
   * retrieves all unread messages
   * 
   * @return long value indicating the number of unread messages
   */
  public long getUnreadMessagesCount() {
    final String _selection = "message_read<>? ";
    final String[] _selection_args = {
        Integer.toString(1)
    };

    Cursor result =
        mContentResolver.query(Messaging.Messages.CONTENT_URI, null, _selection, _selection_args, null);
    long unreadNumber = 0;

    if (null != result) {
      unreadNumber = result.getCount();
      result.close();
    }

    return unreadNumber;
  }

  /*----------------------------------------------------------*
   *      Methods for building loaders that use local db      *
   *----------------------------------------------------------*/

  /**
   * this method can be used to initialize loaders from LoaderManagers
   * 
   * @param threadId
   *          MsiThread id for which messages are to be loaded
   * @param loaderManager
   *          loader manager (activity or other) calling for threads to be loaded
   * @param loaderCallbacks
   *          the callback once the contents have been loaded
   */
  public <T> void initLoaderForMessagesInThread(final long threadId,
      final LoaderManager loaderManager, final LoaderManager.LoaderCallbacks<T> loaderCallbacks) {

    final Bundle args = new Bundle();
    args.putLong(LOADER_THREAD_ID, threadId);
    // Destroying the loader first makes a switch to another thread build a new loader with the new
    // Bundle. initLoader alone would reuse the old loader and ignore the new args.
    loaderManager.destroyLoader(MESSAGES_IN_THREAD_LOADER);
    loaderManager.initLoader(MESSAGES_IN_THREAD_LOADER, args, loaderCallbacks);
  }


  /**
   * returns the CursorLoader for loading messages in a thread
   * 
   * @param id
   *          the id of the loader (chosen internal to this class) so it can be distinguished
   * @param args
   *          a bundle of any other arguments / stored data (such as the threadId)
   * @param context
   *          the context from which / within which this loader is created - typically this will be the
   *          activity
   * @return an appropriate CursorLoader
   */
  public Loader<Cursor> getCursorLoaderForMessagesInThread(final int id, final Bundle args,
      final Context context) {
    CursorLoader cursorLoader = null;
    // args must not be null. A missing thread ID reads as -1 and yields a null loader.
    final long threadId = args.getLong(LOADER_THREAD_ID, NO_THREAD_ID);

    if ((MESSAGES_IN_THREAD_LOADER == id) && (NO_THREAD_ID != threadId)) {
      final Uri messagesByThreadsUri = Uri.withAppendedPath(Messaging.Messages.CONTENT_MESSAGES_BY_THREADS_URI,
          Long.toString(threadId));

      String selection = null;
      String[] selectionArgs = null;
      // Oldest first, the reverse of the DESC order used by getMessagesForThread.
      final String sort = ORDER_BY_DATE_SENT_BEFORE_CREATED + " ASC";

      cursorLoader = new CursorLoader(context, messagesByThreadsUri, null, selection,
          selectionArgs, sort);
    }

    return cursorLoader;
  }

  /**
   * this method can be used to initialize loaders from LoaderManagers
   * 
   * @param loaderManager
   *          loader manager (activity or other) calling for threads to be loaded
   * @param loaderCallbacks
   *          the callback once the contents have been loaded
   */
  public <T> void initLoaderForAllThreads(final LoaderManager loaderManager,
      final LoaderManager.LoaderCallbacks<T> loaderCallbacks) {

    // No args. An existing loader with this ID is reused, not restarted.
    loaderManager.initLoader(ALL_THREAD_LOADER, null, loaderCallbacks);
  }


  /**
   * returns the CursorLoader for loading threads
   * 
   * @param id
   *          the id of the loader (chosen internal to this class) so it can be distinguished
   * @param context
   *          the context from which / within which this loader is created - typically this will be the
   *          activity
   * @return an appropriate CursorLoader
   */
  public Loader<Cursor> getCursorLoaderForAllThreads(final int id, final Context context) {
    CursorLoader cursorLoader = null;

    // Any other ID returns null.
    if (ALL_THREAD_LOADER == id) {
      final Uri threadsUri = Messaging.Threads.CONTENT_URI;

      String selection = null;
      String[] selectionArgs = null;
      final String sort = "message_date DESC";

      cursorLoader = new CursorLoader(context, threadsUri, null, selection, selectionArgs, sort);
    }

    return cursorLoader;
  }


  /**
   * returns the CursorLoader for searching messages
   * 
   * @param context
   *          the context from which / within which this loader is created - typically this will be the
   *          activity
   * @param searchText
   *          text to search for; when empty, the plain search uri is used
   * @return an appropriate CursorLoader
   */
  public Loader<Cursor> getCursorLoaderForSearch(final Context context, final String searchText) {
    final Uri searchUri;
    if (!TextUtils.isEmpty(searchText)) {
      searchUri = Uri.withAppendedPath(Messaging.Messages.SEARCH_URI, Uri.encode(Uri.encode(searchText)));
    } else {
      // Empty or null search text uses the bare search URI; otherwise the text is encoded twice and
      // appended as one path segment: the provider decodes the segment and SearchHelper.search
      // URL-decodes it once more, so "50%" or "c++" arrive unchanged.
      searchUri = Messaging.Messages.SEARCH_URI;
    }

    return new CursorLoader(context, searchUri, null, null, null, null);
  }

    /**
     * Update status messages from MESSAGE_STATUS_SENDING to MESSAGE_STATUS_QUEUED.
     */
    public void updateMessagesSendingToPending() {
        // Each message is rewritten on its own through saveOrUpdate. Nothing groups these writes,
        // so a failure partway leaves the rest in the sending state.
        List<MsiMessage> sendingMessages = getMessagesInSendingState();
        for (MsiMessage message : sendingMessages) {
            message.setMessageStatus(Messaging.MessageBaseColumns.MessageStatus.MESSAGE_STATUS_QUEUED);
            saveOrUpdate(message);
        }
    }
}
