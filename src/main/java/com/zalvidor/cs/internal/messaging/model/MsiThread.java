package com.zalvidor.cs.internal.messaging.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;

/**
 * Conversation summary built from one cursor row. Every column is optional, so fields stay at
 * their defaults when absent.
 */
public class MsiThread {

	private MsiAddress mMsiAddress;
	private Messaging.MessageBaseColumns.ConversationType mConversationType;
	private long mThreadId;
	private long mDate;
	private boolean mRead;
	/**
	 * Defaults to true, so a cursor without attachment_capable still allows attachments.
	 */
	private boolean mAttachmentCapable = true;
	// Snippet taken from the body column
	private String mSnippet;
	private String mDraft;
	private Messaging.MessageBaseColumns.MessageType mLastMessageType;
	private int mMessageCount;
	private int mAttachmentDraftCount;
	private String mSnippetCharset;
	private int mSnippetAttachmentId;

	private Messaging.MessageBaseColumns.MessageStatus mLastMessageStatus;
	private long mLastMessageDate;
	private boolean mArchived;

	public MsiThread(MsiAddress address) {
		mMsiAddress = address;
	}

	/**
	 * Static helper method to create a MsiThread object from a cursor
	 * @param cursor The cursor holding the db data
	 * @param position The position in the cursor to retrieve
	 * @return a MsiThread Object
	 */
	public static MsiThread getFromCursor(final Cursor cursor, final int position) {
		// This method never moves the cursor itself. The reads below use whatever row the cursor
		// is on after the factory call.
		final MsiAddress address = MsiAddressFactory.getFromCursor(cursor, position);
		final MsiThread thread = new MsiThread(address);
		int idx = cursor.getColumnIndex("type");
		if (-1 < idx) {
			thread.mConversationType = Messaging.MessageBaseColumns.ConversationType.getFromOrdinal(cursor.getInt(idx));
		}
		idx = cursor.getColumnIndex("_id");
		if (-1 < idx) {
			thread.mThreadId = cursor.getLong(idx);
		}
		idx = cursor.getColumnIndex("date");
		if (-1 < idx) {
			thread.mDate = cursor.getLong(idx);
		}
		idx = cursor.getColumnIndex("message_count");
		if (-1 < idx) {
			thread.mMessageCount = cursor.getInt(idx);
		}
		idx = cursor.getColumnIndex("read");
		if (-1 < idx) {
			// Only the exact value 1 counts as true; 0, 2 or -1 all read as false.
			thread.mRead = (1 == cursor.getInt(idx) ? true : false);
		}
		idx = cursor.getColumnIndex("attachment_capable");
		if(-1 < idx) {
			thread.mAttachmentCapable = (1 == cursor.getInt(idx) ? true : false);
		}
		// The snippet is the whole body column, with no truncation here.
		idx = cursor.getColumnIndex("body");
		if (-1 < idx) {
			thread.mSnippet = cursor.getString(idx);
		}
		idx = cursor.getColumnIndex("message_type");
		if (-1 < idx) {
			thread.mLastMessageType = Messaging.MessageBaseColumns.MessageType.getFromOrdinal(cursor.getInt(idx));
		}
		idx = cursor.getColumnIndex("draft");
		if (-1 < idx) {
			thread.mDraft = cursor.getString(idx);
		}
		idx = cursor.getColumnIndex("attachmentdraftcount");
		if (-1 < idx) {
			thread.mAttachmentDraftCount = cursor.getInt(idx);
		}
		idx = cursor.getColumnIndex("snippet_cs");
		if (-1 < idx) {
			thread.mSnippetCharset = cursor.getString(idx);
		}
		idx = cursor.getColumnIndex("status");
		if (-1 < idx) {
			thread.mLastMessageStatus = Messaging.MessageBaseColumns.MessageStatus.getFromOrdinal(cursor.getInt(idx));
		}
		idx = cursor.getColumnIndex("message_date");
		if (-1 < idx) {
			thread.mLastMessageDate = cursor.getLong(idx);
		}
		// Reads the column named attachement_id, spelled as the query must return it. A mismatch
		// leaves the id at 0 and hasAttachment() false.
		idx = cursor.getColumnIndex("attachement_id");
		if (-1 < idx) {
			thread.mSnippetAttachmentId = cursor.getInt(idx);
		}
		idx = cursor.getColumnIndex("archived");
		if (-1 < idx) {
			thread.mArchived = (1 == cursor.getInt(idx) ? true : false);
		}
		return thread;
	}

	/**
	 * Get the address of the thread
	 * @return the thread's address
	 */
	public MsiAddress getAddress() {
		return mMsiAddress;
	}

	/**
	 * Get the message count for the thread.
	 * @return Number of messages in this thread
	 */
	public int getMessageCount() {
		return mMessageCount;
	}

	/**
	 * Get the message snippet.
	 * @return Message snippet
	 */
	public String getSnippet() {
		return mSnippet;
	}

	public String getDraft() {
		return mDraft;
	}

	/**
	 * True when there is non-empty draft text or at least one attachment draft.
	 */
	public boolean hasAnyDraft() {
		return hasMessageDraft() || hasAttachmentDraft();
	}
	
	public boolean hasMessageDraft() {
		return !TextUtils.isEmpty(getDraft());
	}

	public boolean hasAttachmentDraft() {
		return mAttachmentDraftCount > 0; 
	}
	
	/**
	 * Get the thread id
	 * @return the thread id
	 */
	public long getThreadId() {
		return mThreadId;
	}



	/**
	 * Get the thread date
	 * @return the thread date
	 */
	public long getDate() {
		return mDate;
	}
	
	/**
	 * Is the thread read or not
	 * @return True if read False if unread
	 */
	public boolean isRead() {
		return mRead;
	}

	/**
	 * Checks if the thread can have attachments
	 * @return True if attachments are possible
	 */
	public boolean isAttachmentCapable() {
		return mAttachmentCapable;
	}

	/**
	 * Decided only by whether the last message's type is MESSAGE_TYPE_OUTBOX.
	 */
	public boolean isOutgoing() {
		return mLastMessageType == Messaging.MessageBaseColumns.MessageType.MESSAGE_TYPE_OUTBOX;
	}

	public String getSnippetCharset() {
		return mSnippetCharset;
	}

	public Messaging.MessageBaseColumns.ConversationType getConversationType() {
		return mConversationType;
	}

	public Messaging.MessageBaseColumns.MessageStatus getLastMessageStatus() {
		return mLastMessageStatus;
	}

	public long getLastMessageDate() {
		return mLastMessageDate;
	}

	public int getSnippetAttachmentId() {
		return mSnippetAttachmentId;
	}

	public boolean isArchived() {
		return mArchived;
	}

	/**
	 * Ids above 0 mean an attachment. 0, the default when the column is absent, means none.
	 */
	public boolean hasAttachment() {
		return mSnippetAttachmentId > 0;
	}
}
