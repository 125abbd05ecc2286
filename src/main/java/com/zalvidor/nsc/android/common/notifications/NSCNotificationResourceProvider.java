/*
 * Maps a ServiceID to the drawable, view and string resources the notification uses, through
 * static lookups only; the private constructor keeps it from being instantiated. Each lookup tests
 * the five services in the same order, so a service's info icon, error icon and row line up.
 */
package com.zalvidor.nsc.android.common.notifications;

import com.zalvidor.nsc.android.common.R;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;

/**
 * Provides visual resources and visual
 * information related to notifications.
 */
public class NSCNotificationResourceProvider {

    private NSCNotificationResourceProvider() {
    }

    /**
     * Any owner outside the five falls back to main_ok. The owner must be non-null because equals
     * is called on it.
     */
    public static int getInfoIconID(ServiceID notificationOwner) {
        return notificationOwner.equals(ServiceID.PSM_CLIENT_SERVICE_ID) ? R.drawable.priority :
                notificationOwner.equals(ServiceID.LOCATION_CLIENT_SERVICE_ID) ? R.drawable.location :
                        notificationOwner.equals(ServiceID.PRESENCE_CLIENT_SERVICE_ID) ? R.drawable.ic_presence :
                                notificationOwner.equals(ServiceID.IDENTITY_SERVICE_ID) ? R.drawable.ic_idm :
                                        notificationOwner.equals(ServiceID.MESSAGING_SERVICE_ID) ? R.drawable.ic_messaging_info :
                                                R.drawable.main_ok;
    }

    /**
     * Same order as getInfoIconID, with general_err as the fallback for any other owner.
     */
    public static int getErrorIconID(ServiceID notificationOwner) {
        return notificationOwner.equals(ServiceID.PSM_CLIENT_SERVICE_ID) ? R.drawable.priority_err :
                notificationOwner.equals(ServiceID.LOCATION_CLIENT_SERVICE_ID) ? R.drawable.location_err :
                        notificationOwner.equals(ServiceID.PRESENCE_CLIENT_SERVICE_ID) ? R.drawable.ic_presence_warning :
                                notificationOwner.equals(ServiceID.IDENTITY_SERVICE_ID) ? R.drawable.ic_idm_warning :
                                        notificationOwner.equals(ServiceID.MESSAGING_SERVICE_ID) ? R.drawable.ic_messaging_warning :
                                                R.drawable.general_err;
    }

    /**
     * Returns an Integer so that null can mean there is no row in the layout. NSCNotification
     * skips such owners when it fills the expanded view.
     */
    public static Integer getServiceNotificationAreaID(ServiceID serviceName) {
        return serviceName.equals(ServiceID.PSM_CLIENT_SERVICE_ID) ? Integer.valueOf(R.id.priority_child_notification) :
                serviceName.equals(ServiceID.LOCATION_CLIENT_SERVICE_ID) ? Integer.valueOf(R.id.location_child_notification) :
                        serviceName.equals(ServiceID.PRESENCE_CLIENT_SERVICE_ID) ? Integer.valueOf(R.id.presence_child_notification) :
                                serviceName.equals(ServiceID.IDENTITY_SERVICE_ID) ? Integer.valueOf(R.id.identity_child_notification) :
                                        serviceName.equals(ServiceID.MESSAGING_SERVICE_ID) ? Integer.valueOf(R.id.mesaging_child_notification) :
                                                null;
    }

    /**
     * NSCNotification turns this into text with Context.getString and shows it as the header's
     * content text.
     */
    public static int getGeneralContentTextID() {
        return R.string.notification_general_content;
    }
}
