/*
 * Keeps the state of one status notification, made of a header plus one element for each of five
 * services keyed by ServiceID, and renders it as an Android Notification on demand.
 * updateNotification routes each request to the header or to a service element and only changes
 * fields. Nothing visible changes until getNativeNotification builds a fresh Notification from the
 * current state. The collapsed view carries the header text and an icon that switches to the error
 * icon when the header or any service is in error. The expanded view repeats the collapsed view in
 * its main area and fills one row per service.
 */
package com.zalvidor.nsc.android.common.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.zalvidor.nsc.android.common.R;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;
import com.zalvidor.nsc.common.common.notification.NotificationConstants;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the NSC status notification together with its per-service sub notifications.
 */
public class NSCNotification {

    private static final Logger LOGGER = LoggerFactory.getLogger(NSCNotification.class);

    private Context applicationContext;
    /**
     * Holds exactly the five services added in setupSubNotifications. Requests for any other owner
     * are dropped by the containsKey checks in the child handlers.
     */
    private Map<ServiceID, NSCNotificationElement> subNotifications;
    private NSCNotificationElement notificationHeader;

    public NSCNotification(Context context) {
        applicationContext = context;
        setupNotificationHeader(context);
        setupSubNotifications();
    }

    private void setupNotificationHeader(Context context) {
        notificationHeader = new NSCNotificationElement(getServiceInfoIconID(NotificationConstants.GENERAL_ICON_OWNER_SERVICE), getServiceErrorIconID(NotificationConstants.GENERAL_ICON_OWNER_SERVICE));
        // The header starts with the general OK text and, like every element, with errorState
        // false.
        notificationHeader.notificationText = context.getString(R.string.notification_general_ok);
    }

    private void setupSubNotifications() {
        subNotifications = new HashMap<ServiceID, NSCNotificationElement>();
        subNotifications.put(ServiceID.PSM_CLIENT_SERVICE_ID, new NSCNotificationElement(getServiceInfoIconID(ServiceID.PSM_CLIENT_SERVICE_ID), getServiceErrorIconID(ServiceID.PSM_CLIENT_SERVICE_ID)));
        subNotifications.put(ServiceID.LOCATION_CLIENT_SERVICE_ID, new NSCNotificationElement(getServiceInfoIconID(ServiceID.LOCATION_CLIENT_SERVICE_ID), getServiceErrorIconID(ServiceID.LOCATION_CLIENT_SERVICE_ID)));
        subNotifications.put(ServiceID.PRESENCE_CLIENT_SERVICE_ID, new NSCNotificationElement(getServiceInfoIconID(ServiceID.PRESENCE_CLIENT_SERVICE_ID), getServiceErrorIconID(ServiceID.PRESENCE_CLIENT_SERVICE_ID)));
        subNotifications.put(ServiceID.IDENTITY_SERVICE_ID, new NSCNotificationElement(getServiceInfoIconID(ServiceID.IDENTITY_SERVICE_ID), getServiceErrorIconID(ServiceID.IDENTITY_SERVICE_ID)));
        subNotifications.put(ServiceID.MESSAGING_SERVICE_ID, new NSCNotificationElement(getServiceInfoIconID(ServiceID.MESSAGING_SERVICE_ID), getServiceErrorIconID(ServiceID.MESSAGING_SERVICE_ID)));
    }

    public void updateNotification(NotificationConstants.NOTIFICATION_ACTION action, ServiceID notificationOwner, String notificationText) {
        // Requests from the general owner change only the header; every other owner goes to the
        // service elements.
        if (notificationOwner.equals(NotificationConstants.GENERAL_ICON_OWNER_SERVICE)) {
            handleGeneralRequest(action, notificationText);
        } else {
            handleChildRequest(action, notificationOwner, notificationText);
        }
    }

    private void handleGeneralRequest(NotificationConstants.NOTIFICATION_ACTION action, String notificationText) {
        LOGGER.debug("Handling general notification request, action: " + action + ", text: " + notificationText);

        // The header handles only POST_ERROR and POST_INFO, so a CANCEL from the general owner
        // changes nothing.
        if (action == NotificationConstants.NOTIFICATION_ACTION.POST_ERROR) {
            handleGeneralErrorRequest(notificationText);
        }

        if (action == NotificationConstants.NOTIFICATION_ACTION.POST_INFO) {
            handleGeneralInfoRequest(notificationText);
        }
    }

    /**
     * Hides every service row but leaves each row's errorState and text as they are. A hidden row
     * that was in error still makes the small icon show an error.
     */
    private void handleGeneralErrorRequest(String notificationText) {
        notificationHeader.errorState = true;
        notificationHeader.notificationText = notificationText;

        // A general error hides all sub notifications
        for (ServiceID notificationOwner : subNotifications.keySet()) {
            // Hide current sub-notification
            subNotifications.get(notificationOwner).visibilityType = View.GONE;
        }
    }

    /**
     * Clears only the header error. Rows hidden by an earlier general error stay hidden until
     * their own service posts info or an error again.
     */
    private void handleGeneralInfoRequest(String notificationText) {
        notificationHeader.errorState = false;
        notificationHeader.notificationText = notificationText;
    }

    private void handleChildRequest(NotificationConstants.NOTIFICATION_ACTION action, ServiceID notificationOwner, String notificationText) {
        LOGGER.debug("Handling sub notification request for ServiceID: " + notificationOwner.getName() +
                ", action: " + action + ", text: " + notificationText);
        if (action == NotificationConstants.NOTIFICATION_ACTION.CANCEL) {
            handleChildCancelRequest(notificationOwner);
        }

        if (action == NotificationConstants.NOTIFICATION_ACTION.POST_INFO) {
            handleChildInfoRequest(notificationOwner, notificationText);
        }

        if (action == NotificationConstants.NOTIFICATION_ACTION.POST_ERROR) {
            handleChildErrorRequest(notificationOwner, notificationText);
        }
    }

    /**
     * Hides the row and clears its error but keeps its last text. The next info or error post
     * overwrites that text.
     */
    private void handleChildCancelRequest(ServiceID notificationOwner) {
        if (subNotifications.containsKey(notificationOwner)) {
            subNotifications.get(notificationOwner).visibilityType = View.GONE;

            subNotifications.get(notificationOwner).errorState = false;
        }
    }

    /**
     * Shows the row with the new text and clears its error. A null text is later rendered as an
     * empty string.
     */
    private void handleChildInfoRequest(ServiceID notificationOwner, String notificationText) {
        if (subNotifications.containsKey(notificationOwner)) {
            subNotifications.get(notificationOwner).visibilityType = View.VISIBLE;

            subNotifications.get(notificationOwner).notificationText = notificationText;

            subNotifications.get(notificationOwner).errorState = false;
        }
    }

    private void handleChildErrorRequest(ServiceID notificationOwner, String notificationText) {
        if (subNotifications.containsKey(notificationOwner)) {
            subNotifications.get(notificationOwner).visibilityType = View.VISIBLE;

            subNotifications.get(notificationOwner).notificationText = notificationText;

            subNotifications.get(notificationOwner).errorState = true;
        }
    }

    public Notification getNativeNotification() {
        //      Build the notification header

        Notification compositeNotification = buildNativeNotificationHeader();

        //      Attach the expanded view with the sub notifications
        updateNativeNotificationBigView(compositeNotification);

        return compositeNotification;
    }


    /**
     * Example: with the header OK and only LOCATION in error, even while its row is hidden, the
     * small icon is the header's error icon.
     */
    private Notification buildNativeNotificationHeader() {
        Notification.Builder b = new Notification.Builder(applicationContext);

        b.setSmallIcon(doWeHaveAnyErrors() ? notificationHeader.notificationErrorIconID : notificationHeader.notificationInfoIconID);
        b.setContentTitle(notificationHeader.notificationText);
        b.setContentText(getContentDescription());
        // Ongoing and not auto-cancelled, so the user cannot swipe it away and tapping does not
        // remove it. setLights with color 0 and zero on/off times asks for no LED flashing.
        b.setAutoCancel(false);
        b.setOngoing(true);
        b.setLights(0, 0, 0);
        b.setContentIntent(buildOnClickIconAction(NotificationConstants.GENERAL_ICON_OWNER_SERVICE));

        return b.build();
    }

    private void updateNativeNotificationBigView(Notification notification) {
        RemoteViews bigView = buildSubNotificationArea();

        //      Always remove all views before recreating the view
        bigView.removeAllViews(R.id.main_area);
        // The collapsed view, rebuilt from the notification (which no longer carries it since API
        // 24), is placed into the expanded view, so the header also appears at its top.
        bigView.addView(R.id.main_area,
                Notification.Builder.recoverBuilder(applicationContext, notification).createContentView());

        // The expanded view is attached through the bigContentView field of the already built
        // Notification, not through the builder.
        notification.bigContentView = bigView;
    }

    /**
     * Rows are addressed by fixed view IDs, so the HashMap's iteration order does not matter.
     */
    private RemoteViews buildSubNotificationArea() {

        RemoteViews remoteView = new RemoteViews(applicationContext.getPackageName(),
                R.layout.composit_notification_content);

        for (ServiceID notificationOwner : subNotifications.keySet()) {
            Integer areaID = getServiceNotificationAreaID(notificationOwner);

            if (null != areaID) { // Null when no notification area in the UI matches this ServiceID
                NSCNotificationElement subNote = subNotifications.get(notificationOwner);
                remoteView.setViewVisibility(areaID, subNote.visibilityType);
                // The icon goes in the left compound drawable slot; the zeros leave the other
                // three slots empty.
                remoteView.setTextViewCompoundDrawables(areaID, subNote.errorState ? subNote.notificationErrorIconID : subNote.notificationInfoIconID, 0, 0, 0);
                remoteView.setTextViewText(areaID, subNote.notificationText == null ? "" : subNote.notificationText);
                remoteView.setOnClickPendingIntent(areaID, buildOnClickIconAction(notificationOwner));
            }
        }

        return remoteView;
    }

    /**
     * Each listed service gets its own request code, so PendingIntents that share the settings
     * action stay separate and FLAG_UPDATE_CURRENT does not merge them. Any other owner, including
     * IDENTITY_SERVICE_ID, gets 6. The intent names only an action, ACTION_VIEW_NSC_ACCOUNT for
     * IDENTITY_SERVICE_ID and ACTION_NSC_SETTINGS otherwise. For example, PSM gets code 1 with the
     * settings action.
     */
    private PendingIntent buildOnClickIconAction(ServiceID notificationOwner) {
        int requestCode = 6; // Default requestCode
        if (notificationOwner.equals(ServiceID.PSM_CLIENT_SERVICE_ID)) {
            requestCode = 1;
        } else if (notificationOwner.equals(ServiceID.LOCATION_CLIENT_SERVICE_ID)) {
            requestCode = 2;
        } else if (notificationOwner.equals(ServiceID.PRESENCE_CLIENT_SERVICE_ID)) {
            requestCode = 3;
        } else if (notificationOwner.equals(ServiceID.REGISTRAR_SERVICE_ID)) {
            requestCode = 4;
        } else if (notificationOwner.equals(ServiceID.MESSAGING_SERVICE_ID)) {
            requestCode = 7;
        }

        Intent intent = new Intent();
        if (notificationOwner.equals(ServiceID.IDENTITY_SERVICE_ID)) {
            intent.setAction("ACTION_VIEW_NSC_ACCOUNT");
        } else {
            intent.setAction("ACTION_NSC_SETTINGS");
        }

        return PendingIntent.getActivity(applicationContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Integer getServiceNotificationAreaID(ServiceID notificationOwner) {
        return NSCNotificationResourceProvider.getServiceNotificationAreaID(notificationOwner);
    }

    private int getServiceErrorIconID(ServiceID notificationOwner) {
        return NSCNotificationResourceProvider.getErrorIconID(notificationOwner);
    }

    private int getServiceInfoIconID(ServiceID notificationOwner) {
        return NSCNotificationResourceProvider.getInfoIconID(notificationOwner);
    }

    private String getContentDescription() {
        return applicationContext.getString(NSCNotificationResourceProvider.getGeneralContentTextID());
    }

    /**
     * True when the header or any service element, hidden or not, is in error.
     */
    private boolean doWeHaveAnyErrors() {
        return doWeHaveGeneralError() || doWeHaveSubNotificationError();
    }

    private boolean doWeHaveGeneralError() {
        return notificationHeader.errorState;
    }

    private boolean doWeHaveSubNotificationError() {
        for (ServiceID notificationOwner : subNotifications.keySet()) {
            if (subNotifications.get(notificationOwner).errorState) {
                return true;
            }
        }
        return false;
    }
}
