package com.zalvidor.nsc.android.common.notifications;

import android.view.View;

/**
 * Represents the data needed for each sub notification.
 */
public class NSCNotificationElement {
    /**
     * A new element starts hidden, with no text and in the info state.
     */
    public NSCNotificationElement(int notificationInfoIconID, int notificationErrorIconID) {
        this.notificationInfoIconID = notificationInfoIconID;
        this.notificationErrorIconID = notificationErrorIconID;

        this.notificationText = null;
        this.visibilityType = View.GONE;
        this.errorState = false;
    }

    public int notificationInfoIconID;
    public int notificationErrorIconID;

    /**
     * Notification text, null if no notification
     */
    public String notificationText;

    /**
     * Indicate the hidden status of this notification.<br>
     * Default value: {@link View#GONE}
     */
    public int visibilityType;
    /**
     * When true, the error icon is shown instead of the info icon.
     */
    public boolean errorState;

}
