package com.zalvidor.cs.internal.messaging;

import android.content.Intent;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalvidor.cs.internal.messaging.model.MsiMessage;

/**
 * Contains classes and identifiers to be referenced when accessing messaging API providers.
 */
public class Messaging {

	private static final String CONTENT_PREFIX = "content://";

	/**
	 * The authority for the messaging provider
	 */
	public static final String AUTHORITY = "com.zalvidor.messaging.service";

	/**
	 * Version of the messaging interface.
	 */
	public static final int API_VERSION = 2;
	/**
	 * Same value as API_VERSION (2). MessagingControllerImpl compares the service's version only
	 * against API_VERSION.
	 */
	public static final int API_VERSION_5_0_1 = 2;

	/**
	 * Largest snippet length, 64, for full-text (FTS3) search snippets.
	 */
	public static final int FTS3_MAX_SNIPPET_LENGTH = 64;

	/**
	 * Argument keys for a search loader: the search keyword and the requested snippet length.
	 */
	public static final String LOADER_KEYWORD = "keyword";
	public static final String LOADER_SNIPPET_LENGTH = "snippetLength";

	/**
	 * No instance
	 */
	private Messaging() {
	}

	/**
	 * Verifies whether given ordinal value is within range for specified array.
	 *
	 * @param ordinal - ordinal value to be checked
	 * @param enumStates - array of values that are represended by given ordinal value
	 * @throws IllegalArgumentException if given ordinal is out of range
	 */
	public static void checkOrdinalWithinRange(int ordinal, Object[] enumStates) {
		// Valid range is 0 to length - 1. For a 3-element array, 0..2 pass, while 3 or -1 throw. A
		// null array throws NullPointerException here instead.
		if(ordinal >= enumStates.length || ordinal < 0) {
			throw new IllegalArgumentException("ConversationType initialized with nonexisting ordinal");
		}
	}

	/**
	 * Intent actions and extras broadcast by the messaging API.
	 */
	public static class IntentActions {
		/**
		 * Receivers match these actions as exact strings, so changing a value breaks existing
		 * intent filters.
		 */
		public static final String ACTION_THREAD_READ = "com.zalvidor.messagingapi.THREAD_READ";
		public static final String ACTION_ON_ATTACHMENT_FILE_DOWNLOADED = "com.zalvidor.messagingapi.ACTION_ON_ATTACHMENT_FILE_DOWNLOADED";
		public static final String ACTION_MSG_SEND = "com.zalvidor.messagingapi.MESSAGE_SEND";
		public static final String ACTION_MSG_RECEIVE = "com.zalvidor.messagingapi.MESSAGE_RECEIVE";
		public static final String ACTION_MSG_FAILED = "com.zalvidor.messagingapi.MESSAGE_FAILED";
		public static final String ACTION_DRAFT_UPDATE = "com.zalvidor.messagingapi.ACTION_DRAFT_UPDATE";
		public static final String ACTION_USER_LOGGED_ON = "com.zalvidor.messagingapi.USER_LOGGED_ON";
		public static final String ACTION_USER_LOGGED_OFF = "com.zalvidor.messagingapi.USER_LOGGED_OFF";
		public static final String ACTION_USER_CHANGED = "com.zalvidor.messagingapi.USER_CHANGED";
		public static final String KEY_INTENT_CREATOR_PACKAGE = "KEY_INTENT_CREATOR_PACKAGE";
		// Optional extras in the Intent.
		public static final String KEY_CONVERSATION_TYPE = "conversationType";
		public static final String KEY_FROM = "from";
		public static final String KEY_BODY = "body";
		/**
		 * Key of the parcelable MsiMessage read by getMessageFromIntent.
		 */
		public static final String EXTRA_MESSAGE = "message";
		public static final String KEY_PERSON = "person";
		public static final String KEY_STATUS = "status";

		/**
		 * Interpret this intent to extract {@link MsiMessage} intentActions
		 * 
		 * @param intent
		 *            the Intent to interpret
		 * @return the {@link MsiMessage} instance which wracks received or sent intentActions
		 */
		public static MsiMessage getMessageFromIntent(Intent intent) {
			MsiMessage message = null;
			// Only send and receive intents carry a message. A null intent, any other action or an
			// absent extra all give null.
			if (intent != null
					&& (ACTION_MSG_SEND.equals(intent.getAction())
						|| ACTION_MSG_RECEIVE.equals(intent.getAction()))) {
				message = intent.getParcelableExtra(EXTRA_MESSAGE);
			}
			return message;
		}
		/**
		 * No instance.
		 */
		private IntentActions() {
		}
	}

	/**
	 * Contains special columns names used in various tables in Messaging DB.
	 */
	public static interface AddressColumns {

		/** Normalized string used as index */
		public static final String NORMALIZED_ADDRESS = "norm_address";

		/** Type of address, such as group, static ID or application ID */
		public static final String ADDRESS_TYPE = "address_type";

		public static final String ADDRESS_CHARSET = "address_charset";

		public static final String CONTACT_ID = "contact_id";
		
		public static final String JID_ADDRESS = "jid_address";

		/** Id of the address */
		public static final String ID = "_addr_id";

		/** Indicates whether communication with that address is ignored or not */
		public static final String IGNORED = "ignored";

		// Value set for ADRESS_TYPE
		/**
		 * Holds addresses type values.
		 */
		public enum AddressType {
			/**
			 * getFromOrdinal decodes these by position, so the order of constants is the encoding.
			 * Add new types at the end, or existing ordinals change meaning.
			 */
			ADDRESS_TYPE_USER, ADDRESS_TYPE_STATIC_GROUP, ADDRESS_TYPE_APPLICATION_GROUP, ADDRESS_TYPE_LMR_TG, ADDRESS_TYPE_LMR_SITE_GROUP, ADDRESS_TYPE_LMR_DEVICE, ADDRESS_TYPE_UNDEFINED;

			/**
			 * Returns addresses type with given ordinal value.
			 * 
			 * @param ordinal
			 *            - value of the ordinal bit-identifier value for an
			 *            address type within the Messaging applications
			 *            representation.
			 * @return address type with given ordinal, or
			 *         {@link #ADDRESS_TYPE_UNDEFINED} if given ordinal is out of range
			 */
			public static AddressType getFromOrdinal(int ordinal) {
				final AddressType[] addressTypes = AddressType.values();
				// Unlike the other getFromOrdinal methods, this one never throws for a bad
				// ordinal. For example, 7 or -1 both yield ADDRESS_TYPE_UNDEFINED.
				try {
					checkOrdinalWithinRange(ordinal, addressTypes);
					return addressTypes[ordinal];
				} catch (IllegalArgumentException e) {
					return addressTypes[ADDRESS_TYPE_UNDEFINED.ordinal()];
				}
			}

			/**
			 * Verifies if the Address represents a group or not.
			 *
			 * @return true if its a group, false in any other case.
			 */
			public static boolean isGroup (final AddressType item) {
				boolean isGroup = false;
				// Switching on a null item throws NullPointerException. USER, LMR_DEVICE and
				// UNDEFINED fall to default and are not groups.
				switch ( item ) {
					case ADDRESS_TYPE_APPLICATION_GROUP:
					case ADDRESS_TYPE_STATIC_GROUP:
					case ADDRESS_TYPE_LMR_SITE_GROUP:
					case ADDRESS_TYPE_LMR_TG:
						isGroup = true;
						break;
					default:
						break;
				}
				return isGroup;
			}

			/**
			 * Unlike isGroup, a null item is accepted here and gives false.
			 */
			public static boolean isApplicationGroup (final AddressType item) {
				return ADDRESS_TYPE_APPLICATION_GROUP.equals(item);
			}
		};
	}

	/**
	 * Contains special columns names used in various tables in Messaging DB.
	 * 
	 * @see BaseColumns
	 */
	public static interface MessageBaseColumns extends BaseColumns {

		/** Message direction: 0: both, 1: toUser, 2: fromUser */
		public static final String TYPE = "message_type";

		/** Join to an address from address table */
		public static final String ADDRESS_ID = "address_id";

		/**
		 * Enum class holding conversation types.
		 */
		public enum ConversationType {
			/**
			 * Ordinal 0 is chat and 1 is group chat. The order is the encoding, so append only.
			 */
			CONVERSATION_TYPE_CHAT, CONVERSATION_TYPE_GROUP_CHAT;

			/**
			 * Returns conversation type with given ordinal value.
			 * 
			 * @param ordinal
			 *            - ordinal value of the conversation type
			 * @return conversation type with given ordinal
			 * @throws IllegalArgumentException
			 *             if given ordinal is out of range
			 */
			public static ConversationType getFromOrdinal(int ordinal) {
				final ConversationType[] conversationTypes = ConversationType.values();
				// Throws IllegalArgumentException for out-of-range ordinals; there is no UNDEFINED
				// fallback as in AddressType.
				checkOrdinalWithinRange(ordinal, conversationTypes);
				return conversationTypes[ordinal];
			}
		};

		/** Kind of conversation: CHAT or GROUP CHAT */
		public static final String CONVERSATION_TYPE = "conversation_type";

		/** Message author */
		public static final String AUTHOR = "author";

		/** Message date */
		public static final String DATE = "message_date";

		/** The delivery status code for this message */
		public static final String STATUS = "status";

		/** Attachments count */
		public static final String ATTACHMENTS_COUNT = "attachments_count";

		public static final String READ = "message_read";

		public static final String THREAD_ID = "thread_id";

		public static final String SUBJECT = "subject";

		public static final String CREATOR = "creator";

		public static final String ERROR_CODE = "error_code";

		public static final String SNIPPET = "snippet";

		public static final String SNIPPET_LENGTH = "snippet_length";

		public static final String DATE_SENT = "date_sent";

		public static final String BODY = "body";
		/** Source server id */
		public static final String SERVER_MESSAGE_ID = "server_message_id";
		public static final String SERVER_THREAD_ID = "server_thread_id";

		/**
		 * Message delivery status.
		 */
		public static enum MessageStatus {
			/**
			 * Position is the encoding: for example, ordinal 2 is SENT and 6 is FAILED. Reordering
			 * changes the meaning of existing ordinals.
			 */
			MESSAGE_STATUS_NONE, MESSAGE_STATUS_SENDING, MESSAGE_STATUS_SENT, MESSAGE_STATUS_STORED, MESSAGE_STATUS_DELIVERED, MESSAGE_STATUS_DRAFT,
			MESSAGE_STATUS_FAILED, MESSAGE_STATUS_QUEUED, MESSAGE_STATUS_SEEN;

			/**
			 * Returns status with given ordinal value.
			 * 
			 * @param ordinal
			 *            - ordinal value of the message status
			 * @return message status with given ordinal
			 * @throws IllegalArgumentException
			 *             if given ordinal is out of range
			 */
			public static MessageStatus getFromOrdinal(int ordinal) {
				final MessageStatus[] messageStatus = MessageStatus.values();
				checkOrdinalWithinRange(ordinal, messageStatus);
				return messageStatus[ordinal];
			}
		};

		/**
		 * Message direction types.
		 */
		public enum MessageType {
			/**
			 * Ordinals 0, 1 and 2 match the TYPE column comment: 0 both, 1 toUser, 2 fromUser.
			 */
			MESSAGE_TYPE_ALL, MESSAGE_TYPE_INBOX, MESSAGE_TYPE_OUTBOX;

			/**
			 * Returns type with given ordinal value.
			 * 
			 * @param ordinal
			 *            - ordinal value of the message type
			 * @return message type with given ordinal
			 * @throws IllegalArgumentException
			 *             if given ordinal is out of range
			 */
			public static MessageType getFromOrdinal(int ordinal) {
				final MessageType[] messageType = MessageType.values();
				checkOrdinalWithinRange(ordinal, messageType);
				return messageType[ordinal];
			}
		};
	}

	/**
	 * Convenience definitions for MessagesProvider
	 */
	public static final class Messages implements MessageBaseColumns, AddressColumns {

		/** No errors */
		public static final int NO_ERROR = 0;
		/** The request failed with a general error */
		public static final int ERR_TYPE_GENERIC = 1;
		/**
		 * Transport failure. The MMSC/SMSC/Application Server was not available
		 * or permanent error
		 */
		public static final int ERR_TYPE_TRANSPORT_FAILURE = 4;
		/** Permanent (general) errors */
		public static final int ERR_TYPE_GENERIC_PERMANENT = 10;

		/**
		 * The content:// style URL for messages table
		 */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/messages");

		/**
		 * All these URIs sit under the /messages path and differ only in their final segment.
		 */
		public static final Uri CONTENT_MESSAGES_BY_THREADS_URI = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/messages/threads");
		
		public static final Uri CONTENT_MESSAGES_BY_SERVER_MESSAGE_ID = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/messages/byserverid");

		/**
		 * URI that filters messages by participants
		 */
		public static final Uri CONTENT_FILTER_RECIPIENTS_URI = Uri.parse(CONTENT_PREFIX
				+ AUTHORITY + "/messages/recipients");

        public static final Uri UNSENT_MESSAGES_URI = Uri.parse(CONTENT_PREFIX
                + AUTHORITY + "/messages/unsent");

        public static final Uri SEARCH_URI = Uri.parse(CONTENT_PREFIX
                + AUTHORITY + "/messages/search");

		/**
		 * No instance
		 */
		private Messages() {
		}
	}

	/**
	 * Convenience definitions for the address table
	 */
	public static final class Address implements AddressColumns {

		/**
		 * The content:// style URL for address table
		 */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/address");

		/**
		 * No instance
		 */
		private Address() {
		}
	}

	/**
	 * Contains special columns names used in Threads table in Messaging DB.
	 * 
	 * @see BaseColumns
	 */
	public static interface ThreadsColumns extends BaseColumns {

		/**
		 * Kind of conversation: CHAT or GROUP CHAT {@link MessageBaseColumns#CONVERSATION_TYPE}
		 */
		public static final String CONVERSATION_TYPE = "type";

		/** R/W. Join to an address from address table */
		public static final String ADDRESS_ID = "address_id";

		/**
		 * Indicates whether the thread has been read.
		 */
		public static final String READ = "read";

		/**
		 * The id of the message in DB. It is related to the message that is
		 * currently shown in the top of the thread.
		 */
		public static final String LAST_MESSAGE_ID = "last_message_id";

		/** Date of the thread */
		public static final String DATE = "date";

		/**
		 * Number of messages in the conversation.
		 */
		public static final String MESSAGE_COUNT = "message_count";

		public static final String ARCHIVED = "archived";

		/** A character set for the snippet used */
		public static final String SNIPPET_CHARSET = "snippet_cs";

		/**
		 * Part of the body of the last message
		 */
		public static final String SNIPPET = "snippet";

		public static final String DRAFT = "draft";

		public static final String ATTACHMENT_DRAFT_COUNT = "attachmentdraftcount";

		public static final String ATTACHMENT_CAPABLE = "attachment_capable";

		public static final String ATTACHMENT_ID = "attachement_id";

		public static final String RECIPIENT_IDS = "recipient_ids";

	}

	/**
	 * Convenience definitions for the threads table
	 */
	public static final class Threads implements ThreadsColumns {

		/**
		 * The content:// style URL for threads table
		 */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/threads");

		/**
		 * These use the singular "/thread/" path, unlike CONTENT_URI, which uses "/threads".
		 */
		public static final Uri SET_THREAD_READ = 
				Uri.parse(CONTENT_PREFIX + AUTHORITY + "/thread/setread");
		
		public static final Uri SET_THREAD_ATTACHMENT_INCAPABLE = 
				Uri.parse(CONTENT_PREFIX + AUTHORITY + "/thread/setattachmentincapable");
		
		public static final Uri MESSAGE_DRAFT = 
				Uri.parse(CONTENT_PREFIX + AUTHORITY + "/thread/messagedraft");
		
		/**
		 * No instance
		 */
		private Threads() {
		}
	}

	/**
	 * Contains special columns names used in Attachments table in Messaging DB.
	 * 
	 * @see BaseColumns
	 */
	public static interface AttachmentsColumns extends BaseColumns {

		/** The id of the message the attachment belongs to */
		public static final String MESSAGE_ID = "message_id";

		/**
		 * Id of the attachment part
		 */
		public static final String ATTACHMENT_PART_ID = "attachment_id";

		/**
		 * Same column name as MessageBaseColumns.SERVER_MESSAGE_ID.
		 */
		public static final String SERVER_MESSAGE_ID = "server_message_id";

		public static final String THUMBNAIL_PART_ID = "thumbnail_id";

	}

	public static final class Attachments implements AttachmentsColumns {
		/**
		 * The content URI for external part access. Used by a provider.
		 */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/attachments");

		public static final Uri CONTENT_URI_BY_MESSAGE_ID = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/attachments/bymessageid");

		/**
		 * Same URI as AttachmentsParts.CONTENT_URI.
		 */
		public static final Uri ATTACHMENTS_PARTS = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/attachments_parts");

		/**
		 * No instance.
		 */
		private Attachments() {
		}
	}

	/**
	 * Contains special columns names used in Attachments parts table in Messaging DB.
	 * 
	 * @see BaseColumns
	 */
	public static interface AttachmentsPartsColumns extends BaseColumns {

		/** MIME content type of message part value */
		public static final String MIME_TYPE = "mime_type";

		/** File size of message part in bytes */
		public static final String SIZE = "size";

		/** Duration of message part in milisecond */
		public static final String DURATION = "duration";

		public static final String STATUS = "status";

		public static final String SHA1 = "sha1";

		/**
		 * Local directory path of the attachment part
		 */
		public static final String LOCAL_DIRECTORY_PATH = "local_directory_path";

		public static final String PROCESSED_SIZE = "processed_size";

		public static final String FILE_NAME = "file_name";

		public static final String TIMESTAMP = "timestamp";
	}

	public static final class AttachmentsParts implements AttachmentsPartsColumns {
		/**
		 * The content URI for external part access. Used by a provider.
		 */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_PREFIX + AUTHORITY + "/attachments_parts");

		/**
		 * No instance.
		 */
		private AttachmentsParts() {
		}
	}

	/**
	 * Contains special columns names used in Attachments drafts table in Messaging DB.
	 * 
	 * @see BaseColumns
	 */
	public interface AttachmentsDraftsColumns extends BaseColumns {

		public static final String THREAD_ID = "thread_id";

		public static final String ATTACHMENT_ID = "attachment_id";

	}
	
	/**
	 * _ID hides BaseColumns._ID ("_id") with SQLite's implicit "rowid" column for this view.
	 */
	public interface AttachmentDraftDetailsColumns extends AttachmentsColumns {
		public static final String THREAD_ID = "thread_id";
		public static final String _ID = "rowid";
	}

	/**
	 * Convenience definitions for AttachmentsDrafts
	 */
	public static final class AttachmentsDrafts implements AttachmentsPartsColumns {

		/**
		 * The content URI for external part access. Used by a provider.
		 */
		public static final Uri CONTENT_URI = Uri.parse(CONTENT_PREFIX + AUTHORITY
				+ "/attachments/draft");

		/**
		 * Also under "/thread/", not "/attachments/", although it belongs to the drafts table.
		 */
		public static final Uri ATTACHMENT_DRAFT_BY_THREAD_ID = Uri.parse(CONTENT_PREFIX + AUTHORITY
				+ "/thread/attachments/draft");

		/**
		 * No instance.
		 */
		private AttachmentsDrafts() {
		}
	}

}
