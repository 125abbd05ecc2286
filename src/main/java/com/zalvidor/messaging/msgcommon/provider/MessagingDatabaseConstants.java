package com.zalvidor.messaging.msgcommon.provider;

/**
 * class for bundling database interaction constants - constants used to interact with the
 * MsiMessage database for specific operations should be here so they can be re-used and as a form of
 * documentation for the various record locator options
 * 
 */
public class MessagingDatabaseConstants {

  /** interface holding table name constants */
  public interface Tables {

    /** tables */
    static public final String TABLE_MESSAGES = "messages";
    static public final String TABLE_THREADS = "threads";
    static public final String TABLE_ADDRESSES = "addresses";
    static public final String TABLE_ATTACHMENTS = "attachments";
    static public final String TABLE_ATTACHMENTS_DRAFTS = "attachment_draft";
    static public final String TABLE_ATTACHMENTS_PARTS = "attachments_parts";
    static public final String TABLE_MESSAGES_ADDRESSES = "view_messages_addresses";
    static public final String VIRTUAL_TABLE_SEARCH = "fts_search";

  }

  /** interface holding database index names */
  public interface Indexes {

    /** indexes */
    static public final String INDEX_DATE_SENT_IN_MESSAGES = "INDEX_DATE_SENT_IN_MESSAGES";

  }

  /** interface holding SQL query constants */
  public interface Selections {

    /**
     * Joins equality tests on columns, for example "a" + SQL_AND_CONCAT + "b" gives "a=? AND b".
     * The last column still needs its own "=?".
     */
    static final String SQL_AND_CONCAT = "=? AND ";

    /**
     * Takes two arguments, the address type ordinal and then the JID, as getThreadForAddress
     * passes them.
     */
    static final String SELECTION_GET_ADDRESS_BY_TYPE_AND_STRING = " address_type=? AND jid_address=? ";

    /**
     * Joins addresses to threads through _addr_id = threads.address_id. It takes the type, then
     * the JID, and ends in ';', so it is a complete statement.
     */
    static final String THREAD_ID_FROM_ADDRESSES_THREADS_SELECTION =
        "SELECT threads._id FROM " + Tables.TABLE_ADDRESSES + "," + Tables.TABLE_THREADS + " WHERE "
            + Tables.TABLE_ADDRESSES + ".address_type=? AND " + Tables.TABLE_ADDRESSES
            + ".jid_address=? AND " + Tables.TABLE_ADDRESSES + "._addr_id=" + Tables.TABLE_THREADS
            + ".address_id;";



  }

}
