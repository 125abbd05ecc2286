/*
 * Immutable contact group exchanged with the server, exposed through IContact with the local group
 * id as contact id and the server group id as server contact id. toJSONObject and valueOf convert
 * to and from JSON under fixed keys, and valueOf yields null for objects without a positive server
 * id. GroupBuilder fills any field not set with defaults: ids -1, sync state 0, flags false and
 * strings null. createDeletedGroup builds the placeholder used for rows deleted locally.
 */
package com.zalvidor.messaging.msgcommon.provider.contacts;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Group implements IContact
{
    private static final Logger LOGGER = LoggerFactory.getLogger(Group.class);

    private final long mServerGroupId;
    private final long mGroupId;
    private final String mGroupName;
    private final String mAddress;
    private final boolean mDeleted;
    private final boolean mDirty;
    private final long mSyncState;


    private static final String SERVER_GROUP_ID = "serverGroupId";
    private static final String GROUP_ID = "groupId";
    private static final String ADDRESS = "address";
    private static final String NAME = "name";
    private static final String SYNC_STATE = "syncState";
    private static final String DELETED = "deleted";


    public Group(long serverGroupId, long groupId, String groupName, String address, long syncState, boolean deleted, boolean dirty)
    {
        mServerGroupId = serverGroupId;
        mGroupId = groupId;
        mGroupName = groupName;
        mAddress = address;
        mSyncState = syncState;
        mDeleted = deleted;
        mDirty = dirty;
    }

    @Override
    public String getAddress()
    {
        return mAddress;
    }

    public String getGroupName()
    {
        return mGroupName;
    }

    @Override
    public long getContactId()
    {
        return mGroupId;
    }

    @Override
    public long getServerContactId()
    {
        return mServerGroupId;
    }

    @Override
    public long getSyncState()
    {
        return mSyncState;
    }

    @Override
    public boolean isDeleted()
    {
        return mDeleted;
    }

    @Override
    public boolean isDirty()
    {
        return mDirty;
    }

    /**
     * Name and address are written only when non-empty, while ids, sync state and the deleted flag
     * are always written. The dirty flag is never serialized. On an error the exception is logged
     * and the object built so far is returned.
     */
    @Override
    public JSONObject toJSONObject()
    {
        JSONObject group = new JSONObject();

        try
        {
            if (!TextUtils.isEmpty(mGroupName))
            {
                group.put(NAME, mGroupName);
            }

            if (!TextUtils.isEmpty(mAddress))
            {
                group.put(ADDRESS, mAddress);
            }

            group.put(GROUP_ID, mGroupId);
            group.put(SERVER_GROUP_ID, mServerGroupId);
            group.put(SYNC_STATE, mSyncState);
            group.put(DELETED, mDeleted);
        }
        catch (Exception e)
        {
            LOGGER.info("Error converting Group to JSONObject", e);
        }

        return group;
    }

    /**
     * JSONObject.isNull is true for an absent key as well as a JSON null. Both cases leave
     * serverGroupId at -1, as does a value of 0, and that throws inside the try, so the method
     * logs and returns null.
     */
    public static Group valueOf(final JSONObject object)
    {
        Group group = null;
        try
        {
            long serverGroupId = -1;

            if (!object.isNull(SERVER_GROUP_ID))
            {
                serverGroupId = object.getLong(SERVER_GROUP_ID);
            }

            if (serverGroupId > 0)
            {
                group = buildGroupFromJson(object, serverGroupId);
            }
            else
            {
                throw new JSONException("JSON contact missing required fields");
            }
        }
        catch (Exception e)
        {
            LOGGER.info("Error parsing JSON group object", e);
        }

        return group;
    }

    private static Group buildGroupFromJson(JSONObject object, long serverGroupId) throws JSONException
    {
        GroupBuilder builder = new GroupBuilder();
        builder.setServerGroupId(serverGroupId);

        // Absent fields fall back to name null, group id -1, address null, sync state 0 and
        // deleted false.
        builder.setGroupName(!object.isNull(NAME) ? object.getString(NAME) : null);
        builder.setGroupId(!object.isNull(GROUP_ID) ? object.getLong(GROUP_ID) : -1);
        builder.setAddress(!object.isNull(ADDRESS) ? object.getString(ADDRESS) : null);
        builder.setSyncState(!object.isNull(SYNC_STATE) ? object.getLong(SYNC_STATE): 0);
        builder.setDeleted(!object.isNull(DELETED) && object.getBoolean(DELETED));
        // Groups parsed from JSON are always built as not dirty.
        builder.setDirty(false);

        return builder.createGroup();
    }

    public static Group createDeletedGroup(long groupId, long serverGroupId)
    {
        // Marked deleted and dirty with sync state -1; name and address stay null.
        return new GroupBuilder().setGroupId(groupId).setServerGroupId(serverGroupId).setDeleted(true).setDirty(true).setSyncState(-1).createGroup();
    }

    public static class GroupBuilder
    {
        /**
         * -1 is the builder's value for an unset id. The managers test ids with > -1, so an unset
         * id counts as no row.
         */
        private long mServerGroupId = -1;
        private long mGroupId = -1;
        private String mGroupName;
        private String mAddress;
        private boolean mDeleted;
        private boolean mDirty;
        private long mSyncState = 0;


        public GroupBuilder() {}

        public GroupBuilder setGroupName(String groupName)
        {
            mGroupName = groupName;
            return this;
        }

        public GroupBuilder setAddress(String address)
        {
            mAddress = address;
            return this;
        }

        public GroupBuilder setServerGroupId(long serverGroupId)
        {
            mServerGroupId = serverGroupId;
            return this;
        }

        public GroupBuilder setGroupId(long groupId)
        {
            mGroupId = groupId;
            return this;
        }

        public GroupBuilder setSyncState(long syncState)
        {
            mSyncState = syncState;
            return this;
        }

        public GroupBuilder setDeleted(boolean deleted)
        {
            mDeleted = deleted;
            return this;
        }

        public GroupBuilder setDirty(boolean dirty)
        {
            mDirty = dirty;
            return this;
        }

        public Group createGroup()
        {
            return new Group(mServerGroupId, mGroupId, mGroupName, mAddress, mSyncState, mDeleted, mDirty);
        }
    }
}
