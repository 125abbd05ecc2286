package com.zalvidor.nsc.android.common.notifications.handlers;

import android.app.NotificationManager;
import android.content.Context;

import com.zalvidor.nsc.android.common.notifications.NSCNotification;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;
import com.zalvidor.nsc.common.common.notification.NSCNotificationHandler;
import com.zalvidor.nsc.common.common.notification.NotificationConstants;

/**
 * This class allows service to directly post notification directly to a owning service UI. It does not communicate via
 * IPC to any other component, such as Watchdog or SystemUI.
 */
public class UInotificationHandler implements NSCNotificationHandler {
    private ServiceID serviceID;
    private Context applicationContext;

    private NSCNotification notification;

    /**
     * UI notification Handler takes the default requestor serviceID and a mandatory applicationContext parameter.
     * 
     * @param serviceID
     * @param applicationContext
     */
    public UInotificationHandler(ServiceID serviceID, Context applicationContext) {
        this.applicationContext = applicationContext;
        this.serviceID = serviceID;
        // A single NSCNotification is created once and then updated in place on every request.
        notification = new NSCNotification(this.applicationContext);
    }

    @Override
    public void handleNotificationRequest(NotificationConstants.NOTIFICATION_ACTION action, String notificationText,
            ServiceID... extras) {
        ServiceID requestorService = determineRequestorServiceID(extras);
        notification.updateNotification(action, requestorService, notificationText);

        NotificationManager notificationmanager = (NotificationManager) applicationContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is always 6, so each request replaces the notification already shown instead of
        // adding another one.
        notificationmanager.notify(6, notification.getNativeNotification());
    }

    @SuppressWarnings("boxing")
    private ServiceID determineRequestorServiceID(ServiceID... extras) {
        // A null or empty extras array falls back to the service given to the constructor;
        // otherwise only the first extra is used.
        if (extras != null && extras.length > 0) {
            return extras[0];
        } else {
            return this.serviceID;
        }
    }
}
