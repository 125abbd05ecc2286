package com.zalvidor.nsc.common.common.notification;

import com.zalvidor.nsc.common.common.ipc.types.ServiceID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A service for posting notifications in the status bar. The service uses whatever handlers are
 * passed in by {@link #configure(NSCNotificationHandler...)}
 */
public class NSCNotificationService {
   /**
    * Created eagerly at class load, so getInstance needs no locking.
    */
   private static final NSCNotificationService sInstance = new NSCNotificationService();
   private List<NSCNotificationHandler> mNotificationHandlers;

   private NSCNotificationService() {
   }

   /**
    * @return A hook to the singleton instance of the notification service.
    */
   public static NSCNotificationService getInstance() {
      return sInstance;
   }

   /**
    * Configuration method.
    * 
    * @param notificationHandlers Each will receive all notifications
    */
   public void configure(NSCNotificationHandler... notificationHandlers) {
      // Each call replaces all handlers. The varargs array is copied, so later changes to it do
      // not reach the service. Calling with no arguments leaves an empty list, which turns posting
      // off.
      mNotificationHandlers = new ArrayList<NSCNotificationHandler>(
            Arrays.asList(notificationHandlers));
   }

   /**
    * Posts an INFO notification in the status bar
    * 
    * @param notoficationText Text of the notification in the status bar
    * @param owners The owners of the notification icon
    */
   public void postInfoNotification(String notoficationText, ServiceID... owners) {
      postNotificationWithAppropriateHandlers(NotificationConstants.NOTIFICATION_ACTION.POST_INFO,
            notoficationText, owners);
   }

   /**
    * Posts an ERROR notification in the status bar
    * 
    * @param notoficationText Text of the notification in the status bar
    * @param owners The owners of the notification icon
    */
   public void postErrorNotification(String notoficationText, ServiceID... owners) {
      postNotificationWithAppropriateHandlers(NotificationConstants.NOTIFICATION_ACTION.POST_ERROR,
            notoficationText, owners);
   }

   /**
    * Clears all notifications from the status bar that match the owner CommonServiceIDs provided
    * 
    * @param owners The owners of the icon
    */
   public void clearNotification(ServiceID... owners) {
      // Cancel and refresh pass null text, so handlers must accept null for those actions.
      postNotificationWithAppropriateHandlers(NotificationConstants.NOTIFICATION_ACTION.CANCEL,
            null, owners);
   }

   /**
    * Refresh all the notifications by posting them again.
    */
   public void refreshNotification() {
      // No owners are given, so handlers receive an empty owners array.
      postNotificationWithAppropriateHandlers(NotificationConstants.NOTIFICATION_ACTION.REFRESH,
            null);
   }

   private void postNotificationWithAppropriateHandlers(
         NotificationConstants.NOTIFICATION_ACTION notificationAction,
         String notoficationText, ServiceID... owners) {
      // Until configure is called, every request is dropped without error.
      if (atLeastOneHandlerIsConfigured()) {
         // Handlers run in configuration order on the caller's thread; an exception from one stops
         // the rest.
         for (NSCNotificationHandler notificationHandler : mNotificationHandlers) {
            notificationHandler.handleNotificationRequest(notificationAction, notoficationText,
                  owners);
         }
      }
   }

   private boolean atLeastOneHandlerIsConfigured() {
      return ( ( mNotificationHandlers != null ) && ( !mNotificationHandlers.isEmpty() ) );
   }
}
