package com.zalvidor.messaging.msgcommon.provider.contacts;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contact value read from JSON or from the contacts provider. The constructor is private and there
 * are no setters, so instances come only from RawContactBuilder or the static factories.
 */
public class RawContact implements IContact {

    private static final Logger LOGGER = LoggerFactory.getLogger(RawContact.class);
    
    // attributes of a contact in json
    private static final String CONTACT_ID = "contactId";
    /**
     * These key names are the JSON format shared by toJSONObject and valueOf. Renaming one means
     * JSON written earlier no longer reads back into that field.
     */
    private static final String SERVER_CONTACT_ID = "serverContactId";
    private static final String FIRST_NAME1 = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String USER_NAME = "userName";
    private static final String ADDRESS = "address";
    private static final String DELETED = "deleted";
    private static final String AVATAR = "avatar";
    private static final String SYNC_STATE = "syncState";

    /**
     * Both ids are -1 when unknown, which is the builder default.
     */
    private long mRawContactId;
    private long mServerContactId;
    private long mSyncState;
    private String mFullName;
    private String mFirstName;
    private String mLastName;
    private String mUserName;
    private String mAddress;
    private String mAvatarUrl;
    private boolean mDeleted;
    private boolean mDirty;

    /**
     * Instantiates a new RawContact.
     */
    private RawContact() {
    }

    /*
     * (non-Javadoc)
     * @see IContact#getServerContactId()
     */
    @Override
    public long getServerContactId() {
        return mServerContactId;
    }

    /*
     * (non-Javadoc)
     * @see IContact#getContactId()
     */
    @Override
    public long getContactId() {
        return mRawContactId;
    }

    /*
     * (non-Javadoc)
     * @see IContact#getAddress()
     */
    @Override
    public String getAddress() {
        return mAddress;
    }

    /*
     * (non-Javadoc)
     * @see IContact#isDeleted()
     */
    @Override
    public boolean isDeleted() {
        return mDeleted;
    }

    /*
     * (non-Javadoc)
     * @see IContact#isDirty()
     */
    @Override
    public boolean isDirty() {
        return mDirty;
    }

    /*
     * (non-Javadoc)
     * @see IContact#getSyncState()
     */
    @Override
    public long getSyncState() {
        return mSyncState;
    }

    /**
     * Gets the avatar url.
     *
     * @return the avatar url
     */
    public String getAvatarUrl() {
        return mAvatarUrl;
    }

    /**
     * Gets the user name.
     *
     * @return the user name
     */
    public String getUserName() {
        return mUserName;
    }

    /**
     * Gets the first name.
     *
     * @return the first name
     */
    public String getFirstName() {
        return mFirstName;
    }

    /**
     * Gets the last name.
     *
     * @return the last name
     */
    public String getLastName() {
        return mLastName;
    }

    /**
     * Gets the full name.
     *
     * @return the full name
     */
    public String getFullName() {
        return mFullName;
    }

    /**
     * Returns a JSONObject representing this contact.
     * Note that if the object cannot be represented in JSON an empty JSONObject is returned.
     *
     * @return JSONObject representation of the object (may be empty)
     */
    @Override
    public JSONObject toJSONObject() {

        // Null or empty strings are left out, so valueOf reads them back as null. Ids, the deleted
        // flag and the sync state are always written. Full name and the dirty flag are never
        // written: a round trip gives a null full name and dirty false.
        JSONObject json = new JSONObject();

        try {
            if (!TextUtils.isEmpty(mFirstName)) {
                json.put(FIRST_NAME1, mFirstName);
            }
            if (!TextUtils.isEmpty(mLastName)) {
                json.put(LAST_NAME, mLastName);
            }
            if (!TextUtils.isEmpty(mUserName)) {
                json.put(USER_NAME, mUserName);
            }
            if (!TextUtils.isEmpty(mAddress)) {
                json.put(ADDRESS, mAddress);
            }
            if (!TextUtils.isEmpty(mAvatarUrl)) {
                json.put(AVATAR, mAvatarUrl);
            }

            json.put(SERVER_CONTACT_ID, mServerContactId);
            json.put(CONTACT_ID, mRawContactId);
            json.put(DELETED, mDeleted);
            json.put(SYNC_STATE, mSyncState);

        } catch (Exception ex) {
            LOGGER.info("Error converting RawContact to JSONObject", ex);
        }

        return json;
    }

    /**
     * Returns a valid RawContact representing a contact represented with a JSONObject. Note that
     * it is possible for this method to return <code>null</code> if for some reason a
     * valid RawContact cannot be constructed.
     *
     * @param contact Valid JSONObject representing a RawContact
     * @return RawContact (may be null)
     */
    public static RawContact valueOf(JSONObject contact) {

        RawContact rawContact = null;
        // -1 stays when the key is absent or JSON null. Any id at or below zero ends in the
        // exception below, so {"serverContactId":0} gives null. A null contact or a non-numeric id
        // also lands in the catch and returns null.
        int serverContactId = -1;

        try {
            if (!contact.isNull(SERVER_CONTACT_ID)) {
                serverContactId = contact.getInt(SERVER_CONTACT_ID);
            }

            if (serverContactId <= 0) {
                throw new JSONException("JSON contact missing required fields");
            }

            rawContact = createRawContactFromJson(contact, serverContactId);

        } catch (Exception ex) {
            LOGGER.info("Error parsing JSON contact object", ex);
        }

        return rawContact;
    }

    /**
     * Defaults for absent or JSON-null keys: strings null, contact id -1, deleted false, sync
     * state 0. Dirty is always false for a contact built here. A value of the wrong type throws
     * JSONException out to valueOf, which returns null.
     */
    private static RawContact createRawContactFromJson(JSONObject contact, int serverContactId)
        throws JSONException {

        RawContactBuilder rawContactBuilder = new RawContactBuilder();
        rawContactBuilder.setServerContactId(serverContactId);
        rawContactBuilder.setUserName(
            !contact.isNull(USER_NAME) ? contact.getString(USER_NAME) : null);
        rawContactBuilder.setRawContactId(
            !contact.isNull(CONTACT_ID) ? contact.getInt(CONTACT_ID) : -1L);
        rawContactBuilder.setFirstName(
            !contact.isNull(FIRST_NAME1) ? contact.getString(FIRST_NAME1) : null);
        rawContactBuilder.setLastName(
            !contact.isNull(LAST_NAME) ? contact.getString(LAST_NAME) : null);
        rawContactBuilder.setAddress(
            !contact.isNull(ADDRESS) ?  contact.getString(ADDRESS) : null);
        rawContactBuilder.setAvatartUrl(
            !contact.isNull(AVATAR) ? contact.getString(AVATAR) : null);
        rawContactBuilder.setDeleted(
            !contact.isNull(DELETED) && contact.getBoolean(DELETED));
        rawContactBuilder.setSyncState(
            !contact.isNull(SYNC_STATE) ? contact.getLong(SYNC_STATE) : 0);
        rawContactBuilder.setDirty(false);
        return rawContactBuilder.createRawContact();
    }

    /**
     * Static utility method that returns a RawContact marked as deleted for
     * use where a contact is only referenced by its ID.
     *
     * @param rawContactId the raw contact id
     * @param serverId the server id
     * @return RawContact with delete flag set to true
     */
    public static RawContact createDeletedContact(long rawContactId, long serverId) {
        // Only the ids are set; names, address and avatar stay null. Dirty true, deleted true and
        // sync state -1 are the fixed markers for such a contact.
        return new RawContactBuilder().setServerContactId(serverId)
                .setRawContactId(rawContactId).setDirty(true).setDeleted(true)
                .setSyncState(-1).createRawContact();
    }

    /**
     * Builder class that constructs RawContact object.
     */
    public static class RawContactBuilder {

        private String mUserName;
        private String mFullName;
        private String mFirstName;
        private String mLastName;
        private String mAddress;
        private String mAvatarUrl;
        private boolean mDeleted;
        private boolean mDirty;
        /**
         * Any setter not called leaves these defaults: ids -1, sync state 0, flags false, strings
         * null.
         */
        private long mServerContactId = -1;
        private long mRawContactId = -1;
        private long mSyncState = 0;

        public RawContactBuilder setUserName(String userName) {
            this.mUserName = userName;
            return this;
        }

        public RawContactBuilder setFullName(String fullName) {
            this.mFullName = fullName;
            return this;
        }

        public RawContactBuilder setFirstName(String firstName) {
            this.mFirstName = firstName;
            return this;
        }

        public RawContactBuilder setLastName(String lastName) {
            this.mLastName = lastName;
            return this;
        }

        public RawContactBuilder setAddress(String address) {
            this.mAddress = address;
            return this;
        }

        public RawContactBuilder setAvatartUrl(String avatartUrl) {
            this.mAvatarUrl = avatartUrl;
            return this;
        }

        public RawContactBuilder setDeleted(boolean deleted) {
            this.mDeleted = deleted;
            return this;
        }

        public RawContactBuilder setDirty(boolean dirty) {
            this.mDirty = dirty;
            return this;
        }

        public RawContactBuilder setServerContactId(long id) {
            this.mServerContactId = id;
            return this;
        }

        public RawContactBuilder setRawContactId(long id) {
            this.mRawContactId = id;
            return this;
        }

        public RawContactBuilder setSyncState(long state) {
            this.mSyncState = state;
            return this;
        }

        /**
         * Creates the raw contact.
         *
         * @return the raw contact
         */
        public RawContact createRawContact() {
            // Fields are copied into a new RawContact on each call, so later setter calls on the
            // builder never change a contact already built.
            RawContact rc = new RawContact();
            rc.mUserName = mUserName;
            rc.mFullName = mFullName;
            rc.mFirstName = mFirstName;
            rc.mLastName = mLastName;
            rc.mAddress = mAddress;
            rc.mAvatarUrl = mAvatarUrl;
            rc.mDeleted = mDeleted;
            rc.mServerContactId = mServerContactId;
            rc.mRawContactId = mRawContactId;
            rc.mSyncState = mSyncState;
            rc.mDirty = mDirty;
            return rc;
        }
    }
}
