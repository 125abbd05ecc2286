package com.zalvidor.nsc.common.common.notification;

import com.zalvidor.nsc.common.common.ipc.types.ServiceID;

/**
 * Class containing constants used by the NSC Notification Service
 */
public class NotificationConstants {
   // Constants used in ie. an IPC message indicating what type of
   // notification will happen
   /**
    * An enumeration representing the possible notification actions
    * 
    */
   public static enum NOTIFICATION_ACTION {
      /**
       * These codes are the bytes carried for each action. 3 is not assigned, so fromByte(3)
       * returns null.
       */
      POST_INFO( (byte) 1 ), POST_ERROR( (byte) 2 ), CANCEL( (byte) 4 ), REFRESH( (byte) 5 );

      private byte code;

      private NOTIFICATION_ACTION(byte code) {
         this.code = code;
      }

      /**
       * Returns the NOTIFICATION_ACTION associated with b
       * 
       * @param b The byte representing a NOTIFICATION_ACTION enumeration
       * @return The NOTIFICATION_ACTION associated with b, or null if there is none
       */
      public static NOTIFICATION_ACTION fromByte(byte b) {
         // Unknown bytes give null rather than an exception, so callers must check the result.
         NOTIFICATION_ACTION returnVal = null;
         for (NOTIFICATION_ACTION action : NOTIFICATION_ACTION.values()) {
            if (action.getCode() == b) {
               returnVal = action;
               break;
            }
         }
         return returnVal;
      }

      /**
       * @return Byte representing the action
       */
      public byte getCode() {
         return code;
      }
   }

   // NSC Notification icon IDs
   /**
    * Standard icon IDs. They are meant for services that have an owner and are going to be able
    * to clear the icon in all the different scenarios. For anything that doesn't have an owner or
    * that won't be able to clear the notification in all the scenarios, GENERAL_ID should be used
    */
   public static final int NOTIFY_PRIORITY_ID = 1;
   public static final int NOTIFY_LOCATION_ID = 2;
   public static final int NOTIFY_PRESENCE_ID = 3;
   public static final int NOTIFY_REGISTRAR_ID = 4;
   public static final int NOTIFY_IDENTITY_ID = 5;

   /**
    * General purpose icon. This icon is meant for services that don't have an owner or
    * that have a hard time clearing the icon in all the nasty situations that can take place. If
    * your service doesn't have an owner or you don't properly know if you'll be able to clear it in
    * every possible case, use this ID and the general icon owner service
    */
   public static final int NOTIFY_GENERAL_ID = 6;

   /** Messaging icon ID */
   public static final int NOTIFY_MESSAGING_ID = 7;

   // Special ServiceID (used as owner)used to designate the owner of
   // the General Purpose icon
   public static final ServiceID GENERAL_ICON_OWNER_SERVICE = ServiceID.WATCHDOG_SERVICE_ID;

   /**
    * Interval to send a new notification request to refresh the existing ones
    */
   public static final int NOTIFICATION_REFRESH_INTERVAL = 25000;

   /**
    * Private so the class is never instantiated; it only holds constants.
    */
   private NotificationConstants() {
      // Hided constructor
   }
}
