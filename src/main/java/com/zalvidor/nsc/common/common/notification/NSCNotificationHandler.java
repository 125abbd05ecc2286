package com.zalvidor.nsc.common.common.notification;

import com.zalvidor.nsc.common.common.ipc.types.ServiceID;

/**
 * Interface for an entity that will "handle" notification requests
 */
public interface NSCNotificationHandler {
   /**
    * Handles the notification request. I.e. posts a notification in the status
    * bar
    * 
    * @param notificationAction Indicates what should happen with the notifications (posted, canceled)
    * @param notificationText Text of the notification in the status bar
    * @param owners The owners of the notification icon
    */
   void handleNotificationRequest(NotificationConstants.NOTIFICATION_ACTION notificationAction,
         String notificationText, ServiceID... owners);
}
