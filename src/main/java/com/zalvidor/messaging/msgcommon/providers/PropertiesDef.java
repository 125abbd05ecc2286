/*
 * Constant property key strings; the three ending in a dot serve as key prefixes rather than full
 * keys.
 */
package com.zalvidor.messaging.msgcommon.providers;

public interface PropertiesDef {

    String NOTIFICATION_UPGRADE = "silver.ui.upgrade.";
    String NOTIFICATION_TOGGLE_PREFIX = "silver.ui.notification.";
    String ADDRES_IGNORED_PREFIX = "silver.db.addressignored.";

    /* Property to remember user's last selected tab */
    String UI_LAST_SELECTED_TAB = "silver.ui.lastselectedtab";
}
