package com.zalvidor.cs.internal.messaging;

import android.database.Cursor;

import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiMessage;
import com.zalvidor.cs.internal.messaging.model.MsiThread;

import java.util.List;

/**
 * Interface used to expose the API for binding clients to the messaging storage.
 *
 */
public interface IMessagingStorage
{
	/**
	 * Retrieve threads sorted based on clause.
	 * 
	 * @param sSortBy The sort method. 
	 *
	 * @return Will return list of message threads
	 */
	List<MsiThread> getThreadsSortedByDate(String sSortBy);

	/**
	 * Retrieve messages in a thread sorted based on clause.
	 * 
	 * @param lThreadId the message thread's ID
	 * @param sSortBy The sort method. 
	 *	
	 * @return Will return list of messages in the thread
	 */
	List<MsiMessage> getThreadMessagesSortedByDate (long lThreadId, String sSortBy);

    /**
     * List form of a message search. searchMessagesCursor takes the same query string and returns
     * a Cursor instead.
     */
    public List<MsiMessage> searchMessages(String sQuery);

	/**
	 * Retrieves all unsorted message threads in the device.
	 * 
	 */
	List<MsiThread> getThreads();
	
	/**
	 * Retrieves all unsorted messages in a thread.
	 */
	List<MsiMessage> getThreadMessages(long lThreadId);

	/**
	 * Cursor form of getThreads. The caller receives an open Cursor and must close it when done,
	 * as with any Android Cursor.
	 */
	Cursor getThreadsCursor ();

	/**
	 * sSortBy is the sort clause, as in getThreadsSortedByDate. The returned Cursor must be closed
	 * by the caller.
	 */
	Cursor getThreadsSortedByDateCursor (String sSortBy);

	/**
	 * Cursor form of getThreadMessages for one thread id. The caller must close the Cursor.
	 */
	Cursor getThreadMessagesCursor (long lThreadId);

	/**
	 * Combines a thread id with a sort clause, like getThreadMessagesSortedByDate. The caller must
	 * close the Cursor.
	 */
	Cursor getThreadMessagesSortedByDateCursor(long lThreadId, String sSortBy);

	/**
	 * Cursor form of searchMessages. The caller must close the Cursor.
	 */
	Cursor searchMessagesCursor(String sQuery);
	
    /**
     * List all attachments for a specific message. 
     * 
     * @param lMessageId the ID of the message
     * @return a list of {@link MsiAttachment} that belongs to the message
     */
	List<MsiAttachment> getAttachmentsForMessage(long lMessageId);

    /**
     * Delete this message from the storage database
     * 
     * @param lMessageId the ID of the MsiMessage to delete
     * @return boolean true if message is deleted successfully
     */
	boolean deleteMessage(long lMessageId);

    /**
     * Delete this thread from the storage database
     * 
     * @param lThreadId the ID of the MsiThread to delete
     * @return boolean true if thread is deleted successfully
     */
	boolean deleteThread(long lThreadId);

    /**
     * Add this one listener to the list of listeners for any changes to all messages.
     * 
     * @param oListener the listener to add
     * @return boolean true if listener was added successfully
     */
    boolean addMessageListener(IMessageListener oListener);

    /**
     * Remove this one listener from the list of listeners for all messages.
     * 
     * @param oListener the listener to remove
     * @return boolean true if listener was removed successfully
     */
    boolean removeMessageListener(IMessageListener oListener);

    /**
     * Add this one listener to the list of thread listeners.
     * 
     * @param oListener the listener to add
     * @return boolean true if listener was added successfully
     */
    boolean addThreadListener(IThreadListener oListener);

    /**
     * Remove this one listener from the list of thread listeners.
     * 
     * @param oListener the listener to remove
     * @return boolean true if listener was removed successfully
     */
    boolean removeThreadListener(IThreadListener oListener);

    /**
     * Set the thread with this ID as read.
     * 
     * @param lThreadId the ID of the thread
     * @return boolean true if thread was successfully set as read
     */
	boolean setThreadAsRead(long lThreadId);
}
