/*
 * Splits address strings on fixed separators: "user@host/res" gives the bare form "user@host", and
 * "user@host" gives "user". Null or empty input is returned unchanged.
 */
package com.zalvidor.messaging.msgcommon;

import android.text.TextUtils;

public class AddressUtils {

    public static final String USERNAME_JID_SEPARATOR = "@";
    public static final String FULL_JID_SEPARATOR = "/";

    public static String getBareJid(String jid) {
        return !TextUtils.isEmpty(jid) ? jid.split(FULL_JID_SEPARATOR)[0] : jid;
    }

    public static String getUserFromJid(String jid) {
        return !TextUtils.isEmpty(jid) ? jid.split(USERNAME_JID_SEPARATOR)[0] : jid;
    }

}
