/*
 * Common view of a syncable contact record: local and server ids, address, sync state, deleted and
 * dirty flags, and its JSON form.
 */
package com.zalvidor.messaging.msgcommon.provider.contacts;

import org.json.JSONObject;

public interface IContact
{
    public String getAddress();

    public long getContactId();

    public long getServerContactId();

    public long getSyncState();

    public boolean isDeleted();

    public boolean isDirty();

    public JSONObject toJSONObject();
}
