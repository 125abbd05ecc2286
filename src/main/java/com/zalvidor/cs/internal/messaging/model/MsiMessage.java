/*
 * Holds one message and moves it between three forms: a database Cursor row, a ContentValues map
 * for writing, and an Android Parcel. Every instance comes from the nested MessageBuilder.
 * getFromCursor reads the address through MsiAddressFactory, moves the cursor to the row, looks up
 * column indexes (cached per cursor in a static WeakHashMap) and copies each column that is
 * present into a builder. getContentValues flattens the fields, plus the address's own values,
 * into one map. writeToParcel and the Parcel constructor must handle the fields in the same order.
 * equals compares most fields, and hashCode uses only fields that equals also compares.
 */
package com.zalvidor.cs.internal.messaging.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvidor.cs.internal.common.IStorable;
import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.Messaging.MessageBaseColumns.ConversationType;
import com.zalvidor.cs.internal.messaging.Messaging.MessageBaseColumns.MessageStatus;
import com.zalvidor.cs.internal.messaging.Messaging.MessageBaseColumns.MessageType;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;

import java.util.Arrays;
import java.util.WeakHashMap;

/**
 * This is the representing data structure of a message.
 *
 */
public class MsiMessage implements Parcelable, IStorable
{
    /**
     * Marks an index slot as unset. It is the same -1 that Cursor.getColumnIndex returns for a
     * missing column, so the single 0 <= index test in createMessageFromCursor skips both cases.
     */
    private static final int UNINITIALIZED_VALUE = -1;

    // Messages and conversations tables fields.
    private static enum MESSAGE_CURSOR_COLUMNS_FIELDS
    {
        /**
         * Each constant's toString gives the database column name, and its ordinal is its slot in
         * the cached index array. A new constant enlarges the array on its own through
         * values().length, but it also needs a lookup in getMessageCursorColumns and a read in
         * createMessageFromCursor.
         */
        ID                  { @Override public String toString() { return "_id"; }},
        CONVERSATION_TYPE   { @Override public String toString() { return "conversation_type"; }},
        TYPE                { @Override public String toString() { return "message_type"; }},
        STATUS              { @Override public String toString() { return "status"; }},
        SUBJECT             { @Override public String toString() { return "subject"; }},
        BODY                { @Override public String toString() { return "body"; }},
        AUTHOR              { @Override public String toString() { return "author"; }},
        DATE                { @Override public String toString() { return "message_date"; }},
        DATE_SENT           { @Override public String toString() { return "date_sent"; }},
        THREAD_ID           { @Override public String toString() { return "thread_id"; }},
        SERVER_THREAD_ID    { @Override public String toString() { return "server_thread_id"; }},
        SERVER_MESSAGE_ID   { @Override public String toString() { return "server_message_id"; }},
        READ                { @Override public String toString() { return "message_read"; }},
        ERROR_CODE          { @Override public String toString() {return "error_code"; }},
        CREATOR             { @Override public String toString() { return "creator"; }},
        ATTACHMENTS_COUNT   { @Override public String toString() { return "attachments_count"; }}

    }

    /**
     * Equals INVALID_MESSAGE_ID when the builder never received an id, for example a message built
     * in code before it is stored.
     */
    private long mMessageID;

    /**
     * Must be non-null for isValid to return true and for getContentValues, which dereferences it.
     */
    private MsiAddress mMessageMsiAddress;

    private String mMessageSubject;

    private String mMessageBody;

    private String mAuthor;

    /**
     * Both dates are plain longs and default to 0 when the builder or cursor leaves them unset.
     */
    private long mDate;
    private long mDateSent;

    private long mThreadId;
    /**
     * Has no default, so it stays null unless given. writeToParcel, getContentValues and equals
     * all call methods on it.
     */
    private Messaging.MessageBaseColumns.ConversationType mConversationType;

    private Messaging.MessageBaseColumns.MessageType mMessageType = Messaging.MessageBaseColumns.MessageType.MESSAGE_TYPE_ALL;
    private Messaging.MessageBaseColumns.MessageStatus mMessageStatus = Messaging.MessageBaseColumns.MessageStatus.MESSAGE_STATUS_NONE;

    private String mServerThreadId;
    private String mServerMessageId;

    /**
     * Stored as a 1/0 byte in a Parcel; from a cursor only the value 1 becomes true.
     */
    private boolean mRead;
    private int mErrorCode;

    private String mCreator;
    private int mAttachmentsCount;

    /**
     * The builder's default id, so a message that never got an id carries this value.
     */
    public static final long INVALID_MESSAGE_ID = -1l;

    /**
     * Maps a cursor to its column-index array so that the name lookups run once per cursor. Weak
     * keys let an entry go once the cursor is no longer referenced. The map is shared by all
     * threads and is only touched inside the synchronized getMessageCursorColumns.
     */
    private static WeakHashMap<Cursor, int[]> messageCursorColumnIndexesCache    = new WeakHashMap<Cursor, int[]>();

    /**
     * Create a new message instance.
     * @param messageID - message id assigned by DB.
     * @param conversationType - type of conversation message belongs to.
     * @param messageType - type of message.
     * @param messageSubject - subject of message.
     * @param messageBody - body of message.
     * @param author - author of message.
     * @param msiAddress - address of message.
     * @param messageDate - date and time of message.
     * @param dateSent - date and time of message send.
     * @param threadId - id of related thread.
     * @param serverThreadId - id of thread on server.
     * @param serverMessageId - id of message on server.
     * @param read - was message read.
     * @param messageStatus - status of message.
     * @param errorCode - error code of message.
     * @param creator - creator of message.
     * @param attachmentCount - number of attachments.
     */
    private MsiMessage(final long messageID, final ConversationType conversationType, final MessageType messageType, final String messageSubject, final String messageBody
    , final String author, final MsiAddress msiAddress, final long messageDate, final long dateSent, final long threadId
    , final String serverThreadId, final String serverMessageId, final boolean read, final MessageStatus messageStatus, final int errorCode
    , final String creator, final int attachmentCount)
    {
        // Private, so every instance outside the Parcel path comes from
        // MessageBuilder.createMessage, which passes every builder field through.
        this.mMessageID = messageID;
        this.mConversationType = conversationType;
        this.mMessageType = messageType;
        this.mMessageStatus = messageStatus;
        this.mMessageSubject = messageSubject;
        this.mMessageBody = messageBody;
        this.mAuthor = author;
        this.mMessageMsiAddress = msiAddress;
        this.mDate = messageDate;
        this.mDateSent = dateSent;
        this.mThreadId = threadId;
        this.mServerThreadId = serverThreadId;
        this.mServerMessageId = serverMessageId;
        this.mRead = read;
        this.mErrorCode = errorCode;
        this.mCreator = creator;
        this.mAttachmentsCount = attachmentCount;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value. Enum values travel as ordinals and are mapped back with getFromOrdinal.
     */
    protected MsiMessage(Parcel in)
    {
        mMessageID = in.readLong();
        mConversationType = Messaging.MessageBaseColumns.ConversationType.getFromOrdinal(in.readInt());
        mMessageType = Messaging.MessageBaseColumns.MessageType.getFromOrdinal(in.readInt());
        mMessageStatus = Messaging.MessageBaseColumns.MessageStatus.getFromOrdinal(in.readInt());
        mMessageSubject = in.readString();
        mMessageBody = in.readString();
        mAuthor = in.readString();
        // Pairs with writeValue in writeToParcel. The MsiAddress class loader lets the parcel
        // rebuild the address object.
        mMessageMsiAddress = (MsiAddress)in.readValue(MsiAddress.class.getClassLoader());
        mDate = in.readLong();
        mDateSent = in.readLong();
        mThreadId = in.readLong();
        mServerThreadId = in.readString();
        mServerMessageId= in.readString();
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
        mRead = in.readByte() != 0;
        mErrorCode = in.readInt();
        mCreator = in.readString();
        mAttachmentsCount = in.readInt();
    }

    /**
     * Returns one slot per column constant, all set to -1. With the 16 constants here, that is a
     * 16-element array of -1.
     */
    static int[] getNewUninitializedIndexes()
    {
        int[] columnIndexes = new int[MESSAGE_CURSOR_COLUMNS_FIELDS.values().length];
        Arrays.fill(columnIndexes, UNINITIALIZED_VALUE);

        return columnIndexes;
    }

    public MsiAddress getAddress()
    {
        return mMessageMsiAddress;
    }

    public String getBody()
    {
        return mMessageBody;
    }

    public String getAuthor() { return mAuthor; }

    /**
     * Enum fields are stored by ordinal, matching the getFromOrdinal calls used when a row is read
     * back. The keys repeat the column names from the enum as literals, so renaming one place
     * needs the other changed too.
     */
    @Override
    public ContentValues getContentValues()
    {
        ContentValues cv = new ContentValues();

        cv.put("_id", mMessageID);
        cv.put("conversation_type", mConversationType.ordinal());
        cv.put("message_type", mMessageType.ordinal());
        cv.put("status", mMessageStatus.ordinal());
        cv.put("subject", mMessageSubject);

        // The address's values are merged into the same map. A later put with the same key
        // replaces an earlier one, so the message's body, author, date and other values written
        // after this line win over any address key of the same name.
        cv.putAll(this.mMessageMsiAddress.getContentValues());

        cv.put("body", mMessageBody);
        cv.put("author", mAuthor);
        cv.put("message_date", mDate);
        cv.put("date_sent", mDateSent);

        cv.put("thread_id", mThreadId);
        cv.put("server_thread_id", mServerThreadId);
        cv.put("server_message_id", mServerMessageId);

        // Stored as a boolean value. createMessageFromCursor later treats only an integer 1 as
        // read.
        cv.put("message_read", mRead);
        cv.put("error_code", mErrorCode);
        cv.put("creator", mCreator);

        return cv;
    }

    /**
     * Extracts a message from the cursor.
     * @param cursor - cursor containing all messages.
     * @param startFrom - start position of extraction.
     * @return - message extracted from cursor.
     */
    public static MsiMessage getFromCursor(Cursor cursor, int startFrom)
    {
        // The private no-argument builder starts with every default: invalid id, null conversation
        // type, null body and null address.
        MessageBuilder mb = new MessageBuilder();
        MsiMessage message = null;

        // fill address
        if (null != cursor && !cursor.isClosed() && cursor.getCount() > startFrom)
        {
            // Reached only when the cursor is non-null, open and has more rows than startFrom.
            // With 3 rows, startFrom 2 reads the last row, while startFrom 3 falls to the else
            // branch. The address is read first, and the cursor is moved to startFrom afterwards,
            // so the message fields come from that row whatever position the address read left.
            MsiAddress messageMsiAddress = MsiAddressFactory.getFromCursor(cursor, startFrom);
            mb.setMessageAddress(messageMsiAddress);

            // Move cursor to actual start position of messages in cursor
            cursor.moveToPosition(startFrom);

            // Column indexes do not depend on the row, so the cached array fits any position of
            // this cursor.
            int[] messageCursorColumns = getMessageCursorColumns(cursor);

            message = createMessageFromCursor(cursor, mb, messageCursorColumns);

        }
        else
        {
            // A cursor that is null, closed or too short gives a message whose conversation type,
            // body and address are null, so isValid returns false.
            message = mb.createMessage();
        }

        return message;
    }

    // Fills the builder from every column present in the cursor; missing columns keep builder defaults.
    private static MsiMessage createMessageFromCursor(Cursor cursor, MessageBuilder mb, int[] messageCursorColumns) {
        MsiMessage message;
        int columnIndex;

        // A negative index means the cursor has no such column, so the builder keeps its default
        // for that field.
        columnIndex = messageCursorColumns[MESSAGE_CURSOR_COLUMNS_FIELDS.ID.ordinal()];
        if (0 <= columnIndex) {
            mb.setMessageID(cursor.getLong(columnIndex));
        }

        columnIndex = messageCursorColumns[MESSAGE_CURSOR_COLUMNS_FIELDS.CONVERSATION_TYPE.ordinal()];
        if (0 <= columnIndex) {
            // The stored integer is the ordinal written by getContentValues and is mapped back to
            // the enum constant.
            mb.setConversationType(ConversationType.getFromOrdinal(cursor.getInt(columnIndex)));
        }

        columnIndex = messageCursorColumns[MESSAGE_CURSOR_COLUMNS_FIELDS.TYPE.ordinal()];
        if (0 <= columnIndex) {
            mb.setMessageType(MessageType.getFromOrdinal(cursor.getInt(columnIndex)));
        }

        columnIndex = messageCursorColumns[MESSAGE_CURSOR_COLUMNS_FIELDS.STATUS.ordinal()];
        if (0 <= columnIndex) {
            mb.setMessageStatus(MessageStatus.getFromOrdinal(cursor.getInt(columnIndex)));
        }

        columnIndex = messageCursorColumns[MESSAGE_CURSOR_COLUMNS_FIELDS.SUBJECT.ordinal()];
        if (0 <= columnIndex) {
            mb.setMessageSubject(cursor.getString(columnIndex));
        }

        columnIndex = messageCursorColumns[MESSAGE_CURSOR_COLUMNS_FIELDS.BODY.ordinal()];
        if (0 <= columnIndex) {
            mb.setMessageBody(cursor.getString(columnIndex));
        }

        columnIndex = messageCursorColumns[MESSAGE_CURSOR_COLUMNS_FIELDS.AUTHOR.ordinal()];
        if (0 <= columnIndex) {
            mb.setAuthor(cursor.getString(columnIndex));
        }

        columnIndex = messageCursorColumns[MESSAGE_CURSOR_COLUMNS_FIELDS.DATE.ordinal()];
        if (0 <= columnIndex) {
            mb.setDate(cursor.getLong(columnIndex));
        }

        columnIndex = messageCursorColumns[MESSAGE_CURSOR_COLUMNS_FIELDS.DATE_SENT.ordinal()];
        if (0 <= columnIndex) {
            mb.setDateSent(cursor.getLong(columnIndex));
        }

        columnIndex = messageCursorColumns[MESSAGE_CURSOR_COLUMNS_FIELDS.THREAD_ID.ordinal()];
        if (0 <= columnIndex) {
            mb.setThreadId(cursor.getLong(columnIndex));
        }

        columnIndex = messageCursorColumns[MESSAGE_CURSOR_COLUMNS_FIELDS.SERVER_THREAD_ID.ordinal()];
        if (0 <= columnIndex) {
            mb.setServerThreadId(cursor.getString(columnIndex));
        }

        columnIndex = messageCursorColumns[MESSAGE_CURSOR_COLUMNS_FIELDS.SERVER_MESSAGE_ID.ordinal()];
        if (0 <= columnIndex) {
            mb.setServerMessageId(cursor.getString(columnIndex));
        }

        columnIndex = messageCursorColumns[MESSAGE_CURSOR_COLUMNS_FIELDS.READ.ordinal()];
        if (0 <= columnIndex) {
            // Only exactly 1 counts as read; 0, 2 or any other integer gives false.
            mb.setRead(cursor.getInt(columnIndex) == 1);
        }

        columnIndex = messageCursorColumns[MESSAGE_CURSOR_COLUMNS_FIELDS.ERROR_CODE.ordinal()];
        if (0 <= columnIndex) {
            mb.setErrorCode(cursor.getInt(columnIndex));
        }

        columnIndex = messageCursorColumns[MESSAGE_CURSOR_COLUMNS_FIELDS.CREATOR.ordinal()];
        if (0 <= columnIndex) {
            mb.setCreator(cursor.getString(columnIndex));
        }

        columnIndex = messageCursorColumns[MESSAGE_CURSOR_COLUMNS_FIELDS.ATTACHMENTS_COUNT.ordinal()];
        if (0 <= columnIndex) {
            mb.setAttachmentsCount(cursor.getInt(columnIndex));
        }

        // Builds the message from whatever the builder now holds, defaults included.
        message = mb.createMessage();
        return message;
    }

    /**
     * Synchronized because the static WeakHashMap is not thread-safe. The first call for a cursor
     * performs 16 getColumnIndex lookups and stores the array. Later calls return that same array
     * object, so any change to it would be seen by every later read of the same cursor.
     */
    private static synchronized int[] getMessageCursorColumns(Cursor cursor)
    {
        int[] cachedCursorColumnsIndexes = messageCursorColumnIndexesCache.get(cursor);

        if (null == cachedCursorColumnsIndexes) {
            cachedCursorColumnsIndexes = getNewUninitializedIndexes();

            // Columns missing from the cursor's projection come back as -1, which
            // createMessageFromCursor then skips.
            cachedCursorColumnsIndexes[MESSAGE_CURSOR_COLUMNS_FIELDS.ID.ordinal()] = cursor.getColumnIndex(MESSAGE_CURSOR_COLUMNS_FIELDS.ID.toString());
            cachedCursorColumnsIndexes[MESSAGE_CURSOR_COLUMNS_FIELDS.CONVERSATION_TYPE.ordinal()] = cursor.getColumnIndex(MESSAGE_CURSOR_COLUMNS_FIELDS.CONVERSATION_TYPE.toString());
            cachedCursorColumnsIndexes[MESSAGE_CURSOR_COLUMNS_FIELDS.TYPE.ordinal()] = cursor.getColumnIndex(MESSAGE_CURSOR_COLUMNS_FIELDS.TYPE.toString());
            cachedCursorColumnsIndexes[MESSAGE_CURSOR_COLUMNS_FIELDS.STATUS.ordinal()] = cursor.getColumnIndex(MESSAGE_CURSOR_COLUMNS_FIELDS.STATUS.toString());
            cachedCursorColumnsIndexes[MESSAGE_CURSOR_COLUMNS_FIELDS.SUBJECT.ordinal()] = cursor.getColumnIndex(MESSAGE_CURSOR_COLUMNS_FIELDS.SUBJECT.toString());
            cachedCursorColumnsIndexes[MESSAGE_CURSOR_COLUMNS_FIELDS.BODY.ordinal()] = cursor.getColumnIndex(MESSAGE_CURSOR_COLUMNS_FIELDS.BODY.toString());
            cachedCursorColumnsIndexes[MESSAGE_CURSOR_COLUMNS_FIELDS.AUTHOR.ordinal()] = cursor.getColumnIndex(MESSAGE_CURSOR_COLUMNS_FIELDS.AUTHOR.toString());
            cachedCursorColumnsIndexes[MESSAGE_CURSOR_COLUMNS_FIELDS.DATE.ordinal()] = cursor.getColumnIndex(MESSAGE_CURSOR_COLUMNS_FIELDS.DATE.toString());
            cachedCursorColumnsIndexes[MESSAGE_CURSOR_COLUMNS_FIELDS.DATE_SENT.ordinal()] = cursor.getColumnIndex(MESSAGE_CURSOR_COLUMNS_FIELDS.DATE_SENT.toString());
            cachedCursorColumnsIndexes[MESSAGE_CURSOR_COLUMNS_FIELDS.THREAD_ID.ordinal()] = cursor.getColumnIndex(MESSAGE_CURSOR_COLUMNS_FIELDS.THREAD_ID.toString());
            cachedCursorColumnsIndexes[MESSAGE_CURSOR_COLUMNS_FIELDS.SERVER_THREAD_ID.ordinal()] = cursor.getColumnIndex(MESSAGE_CURSOR_COLUMNS_FIELDS.SERVER_THREAD_ID.toString());
            cachedCursorColumnsIndexes[MESSAGE_CURSOR_COLUMNS_FIELDS.SERVER_MESSAGE_ID.ordinal()] = cursor.getColumnIndex(MESSAGE_CURSOR_COLUMNS_FIELDS.SERVER_MESSAGE_ID.toString());
            cachedCursorColumnsIndexes[MESSAGE_CURSOR_COLUMNS_FIELDS.READ.ordinal()] = cursor.getColumnIndex(MESSAGE_CURSOR_COLUMNS_FIELDS.READ.toString());
            cachedCursorColumnsIndexes[MESSAGE_CURSOR_COLUMNS_FIELDS.ERROR_CODE.ordinal()] = cursor.getColumnIndex(MESSAGE_CURSOR_COLUMNS_FIELDS.ERROR_CODE.toString());
            cachedCursorColumnsIndexes[MESSAGE_CURSOR_COLUMNS_FIELDS.CREATOR.ordinal()] = cursor.getColumnIndex(MESSAGE_CURSOR_COLUMNS_FIELDS.CREATOR.toString());
            cachedCursorColumnsIndexes[MESSAGE_CURSOR_COLUMNS_FIELDS.ATTACHMENTS_COUNT.ordinal()] = cursor.getColumnIndex(MESSAGE_CURSOR_COLUMNS_FIELDS.ATTACHMENTS_COUNT.toString());
            
            // Stored only after every slot is filled, so no other caller sees a partly built
            // array.
            messageCursorColumnIndexesCache.put(cursor, cachedCursorColumnsIndexes);
        }

        return  cachedCursorColumnsIndexes;
    }

    /**
     * Checks the same three values that the public MessageBuilder constructor takes. A message
     * from an unusable cursor fails this check.
     */
    public boolean isValid()
    {
        return ((null != mConversationType) && (null != mMessageMsiAddress) && (null != mMessageBody));
    }

    /**
     * Returns the same field as getBody.
     */
    public String getMessageBody()
    {
        return mMessageBody;
    }

    public long getDate()
    {
        return mDate;
    }

    public void setMessageType(MessageType messageType) { mMessageType = messageType; }

    public void setMessageStatus(MessageStatus messageStatus) { mMessageStatus = messageStatus; }

    public void setDate(final long messageDate)
    {
        mDate = messageDate;
    }

    public void setDateSent(final long dateSent)
    {
        mDateSent = dateSent;
    }

    public long getDateSent()
    {
        return mDateSent;
    }

    public MessageType getMessageType() { return mMessageType; }

    public MessageStatus getMessageStatus() { return mMessageStatus; }

    public long getMessageID()
    {
        return mMessageID;
    }

    public long getThreadId()
    {
        return mThreadId;
    }

    public int getAttachmentsCount()
    {
        return mAttachmentsCount;
    }

    public boolean getRead() { return mRead; }

    public void setRead(boolean read) { this.mRead = read; }

    public String getServerMessageId() { return mServerMessageId; }

    public void setServerMessageId(final String serverMessageId) { this.mServerMessageId = serverMessageId; }


    /**
     * Message id, thread id and status are not compared, so two messages that differ only in those
     * fields are equal.
     */
    @Override
    public boolean equals( Object obj )
    {
        if (this == obj) {
            return true;
        }

        if (obj instanceof MsiMessage)
        {

            final MsiMessage message = (MsiMessage)obj;

            if(mDate != message.mDate) {
                return false;
            }

            if(mDateSent != message.mDateSent) {
                return false;
            }

            if(mErrorCode != message.mErrorCode) {
                return false;
            }

            if(mMessageType != message.mMessageType) {
                return false;
            }

            if(mRead != message.mRead) {
                return false;
            }

            // Treats two null server thread ids as equal and a null against a non-null value as
            // different; the same pattern repeats for the other string and address fields below.
            if (null != mServerThreadId?!mServerThreadId.equals(message.mServerThreadId):null != message.mServerThreadId) {
                return false;
            }

            if (null != mServerMessageId?!mServerMessageId.equals(message.mServerMessageId):null != message.mServerMessageId) {
                return false;
            }

            // Called directly on this message's conversation type, so a null type here throws
            // NullPointerException instead of returning false.
            if(!mConversationType.equals(message.mConversationType)) {
                return false;
            }

            if (null != mCreator?!mCreator.equals(message.mCreator):null != message.mCreator) {
                return false;
            }

            if (null != mMessageMsiAddress?!mMessageMsiAddress.equals(message.mMessageMsiAddress):null != message.mMessageMsiAddress) {
                return false;
            }

            if (null != mMessageBody?!mMessageBody.equals(message.mMessageBody):null != message.mMessageBody) {
                return false;
            }

            if (null != mAuthor?!mAuthor.equals(message.mAuthor):null != message.mAuthor) {
                return false;
            }

            if (null != mMessageSubject?!mMessageSubject.equals(message.mMessageSubject):null != message.mMessageSubject) {
                return false;
            }

            // Attachment count is the last check; passing it means every compared field matched.
            if(mAttachmentsCount != message.mAttachmentsCount) {
                return false;
            }
            else
            {
                return true;
            }

        }
        return false;
    }

    /**
     * Uses only fields that equals also compares, so equal messages get the same hash. The date is
     * folded as mDate ^ (mDate >>> 32), because >>> binds tighter than ^. For example, a date of
     * 4294967296 (2^32) XOR 1 gives 4294967297, which the int cast cuts to 1.
     */
    @Override
    public int hashCode()
    {
        int result = 0;
        result = 31 * result + (mConversationType != null ? mConversationType.hashCode():0);
        result = 31 * result + (mMessageType != null ? mMessageType.ordinal():0);
        result = 31 * result + (mMessageBody != null ? mMessageBody.hashCode():0);
        result = 31 * result + (mMessageMsiAddress != null ? mMessageMsiAddress.hashCode():0);
        result = 31 * result + (int)(mDate ^ mDate >>> 32);
        return result;
    }

    /* Beginning of Parcelable methods. */
    @Override
    public int describeContents() {
        // Returns 0, so the parcel is not marked as holding file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order field for field.
        dest.writeLong(mMessageID);
        // ordinal() requires a non-null conversation type, message type and status, or writing
        // throws NullPointerException.
        dest.writeInt(mConversationType.ordinal());
        dest.writeInt(mMessageType.ordinal());
        dest.writeInt(mMessageStatus.ordinal());
        dest.writeString(mMessageSubject);
        dest.writeString(mMessageBody);
        dest.writeString(mAuthor);
        // writeValue records the object's type along with its data, which readValue needs to
        // rebuild the address.
        dest.writeValue(mMessageMsiAddress);
        dest.writeLong(mDate);
        dest.writeLong(mDateSent);
        dest.writeLong(mThreadId);
        dest.writeString(mServerThreadId);
        dest.writeString(mServerMessageId);
        // Booleans go in as a single byte, 1 or 0.
        dest.writeByte((byte) (mRead ? 1 : 0));
        dest.writeInt(mErrorCode);
        dest.writeString(mCreator);
        dest.writeInt(mAttachmentsCount);
    }

    /**
     * The Parcelable contract requires this static field. It rebuilds messages through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MsiMessage> CREATOR = new Parcelable.Creator<MsiMessage>() {
        public MsiMessage createFromParcel(Parcel in) {
            return new MsiMessage(in);
        }

        public MsiMessage[] newArray(int size) {
            return new MsiMessage[size];
        }
    };

    /* End of Parcelable methods. */

    public static class MessageBuilder
    {

        /**
         * Builder defaults: an invalid id, unread, message type MESSAGE_TYPE_ALL and status
         * MESSAGE_STATUS_NONE. Other numbers start at 0 and references start at null.
         */
        private long mMessageID = INVALID_MESSAGE_ID;
        private long mThreadId;
        private String mServerThreadId;
        private String mServerMessageId;
        private boolean mRead = false;

        private Messaging.MessageBaseColumns.ConversationType mConversationType;
        private Messaging.MessageBaseColumns.MessageType mMessageType = Messaging.MessageBaseColumns.MessageType.MESSAGE_TYPE_ALL;
        private Messaging.MessageBaseColumns.MessageStatus mMessageStatus = Messaging.MessageBaseColumns.MessageStatus.MESSAGE_STATUS_NONE;
        private String mMessageSubject;
        private String mMessageBody;
        private String mAuthor;

        private MsiAddress mMessageMsiAddress;

        private long mDate;
        private long mDateSent;

        private int mErrorCode;

        private String mCreator;

        private int mAttachmentsCount;

        /**
         * Private, so only code inside MsiMessage, such as getFromCursor, can start a builder
         * without the three values that isValid needs.
         */
        private MessageBuilder()
        {
            
        }

        /**
         * Takes the three values isValid checks, so a builder started here yields a valid message
         * as long as none of them is null.
         */
        public MessageBuilder(ConversationType conversationType, String messageBody, MsiAddress msiAddress)
        {
            this.mConversationType = conversationType;
            this.mMessageBody = messageBody;
            this.mMessageMsiAddress = msiAddress;
        }

        /**
         * Each setter returns this so that calls can be chained before createMessage.
         */
        public MessageBuilder setMessageID(long messageID)
        {
            this.mMessageID = messageID;
            return this;
        }

        public MessageBuilder setAuthor(String author)
        {
            this.mAuthor = author;
            return this;
        }

        public MessageBuilder setConversationType(Messaging.MessageBaseColumns.ConversationType conversationType)
        {
            this.mConversationType = conversationType;
            return this;
        }

        public MessageBuilder setMessageType(Messaging.MessageBaseColumns.MessageType messageType)
        {
            this.mMessageType = messageType;
            return this;
        }

        public MessageBuilder setMessageStatus(Messaging.MessageBaseColumns.MessageStatus messageStatus)
        {
            this.mMessageStatus = messageStatus;
            return this;
        }

        public MessageBuilder setMessageSubject(String messageSubject)
        {
            this.mMessageSubject = messageSubject;
            return this;
        }

        public MessageBuilder setMessageBody(String messageBody)
        {
            this.mMessageBody = messageBody;
            return this;
        }

        public MessageBuilder setMessageAddress(MsiAddress messageMsiAddress)
        {
            this.mMessageMsiAddress = messageMsiAddress;
            return this;
        }

        public MessageBuilder setDate(final long date)
        {
            this.mDate = date;
            return this;
        }

        public MessageBuilder setDateSent(final long dateSent) {
            this.mDateSent = dateSent;
            return this;
        }


        public MessageBuilder setServerThreadId(String serverThreadId) {
            this.mServerThreadId = serverThreadId;
            return this;
        }

        public MessageBuilder setServerMessageId(String serverMessageId) {
            this.mServerMessageId = serverMessageId;
            return this;
        }


        public MessageBuilder setThreadId(final long threadId)
        {
            this.mThreadId = threadId;
            return this;
        }

        public MessageBuilder setRead(final boolean read) {
            this.mRead = read;
            return this;
        }

        /**
         * The parameter has the same name as the field, so this is needed to assign to the field.
         */
        public MessageBuilder setErrorCode(int mErrorCode) {
            this.mErrorCode = mErrorCode;
            return this;
        }

        public MessageBuilder setCreator(String creator) {
            this.mCreator = creator;
            return this;
        }

        public MessageBuilder setAttachmentsCount(int count) {
            this.mAttachmentsCount = count;
            return this;
        }

        /**
         * Each call makes a new message from the current builder values, so one builder can
         * produce several messages. The address object is passed by reference and is shared, not
         * copied.
         */
        public MsiMessage createMessage()
        {
            return new MsiMessage(mMessageID, mConversationType, mMessageType, mMessageSubject, mMessageBody
                    , mAuthor, mMessageMsiAddress, mDate, mDateSent, mThreadId, mServerThreadId, mServerMessageId, mRead, mMessageStatus, mErrorCode
                    , mCreator, mAttachmentsCount);
        }
    }
}
