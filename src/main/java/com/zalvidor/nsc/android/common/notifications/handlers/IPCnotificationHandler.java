/*
 * Builds a post-notification TLV message addressed to the watchdog service and sends it
 * asynchronously over Ipc. handleNotificationRequest is synchronized and stores the action and
 * text unless the action is REFRESH, so a REFRESH resends the last stored pair. If nothing has
 * been stored yet, POST_ERROR and an empty text are sent. The message source is the first extra
 * service ID, or the constructor's service ID when no extra is given, and each send runs on its
 * own new thread.
 */
package com.zalvidor.nsc.android.common.notifications.handlers;

import com.zalvidor.nsc.common.common.ipc.Ipc;
import com.zalvidor.nsc.common.common.ipc.exception.MessageNotSentException;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVTag;
import com.zalvidor.nsc.common.common.ipc.types.OpCode;
import com.zalvidor.nsc.common.common.ipc.types.Priority;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;
import com.zalvidor.nsc.common.common.notification.NSCNotificationHandler;
import com.zalvidor.nsc.common.common.notification.NotificationConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class implements notification mechanism over the Ipc channels towards Watchdog
 */
public class IPCnotificationHandler implements NSCNotificationHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(IPCnotificationHandler.class);
    private ServiceID serviceID;
    private NotificationConstants.NOTIFICATION_ACTION action;
    private String notificationText;

    /**
     * Public constructor of IPCnotificationHandler
     * 
     * @param serviceID
     *            default source service of the posted notifications
     */
    public IPCnotificationHandler(ServiceID serviceID) {
        this.serviceID = serviceID;
    }

    @Override
    public synchronized void handleNotificationRequest(NotificationConstants.NOTIFICATION_ACTION action,
            String notificationText, ServiceID... extras) {

        // Parameters persistency
        if (action != NotificationConstants.NOTIFICATION_ACTION.REFRESH) {
            this.action = action;
            this.notificationText = notificationText;
        }

        // Start building an IPC message to send to Watchdog
        TLVMessage msg = getIPCnotificationTemplate();

        // Take action and associated data filled
        msg.addValue(TLVTag.TLV_TAG_NOTIFICATION_SERVICE_ACTION,
                this.action != null ? this.action.getCode()
                        : NotificationConstants.NOTIFICATION_ACTION.POST_ERROR.getCode());
        // A null text is sent as an empty string, so the TLV value is never null.
        msg.addValue(TLVTag.TLV_TAG_NOTIFICATION_SERVICE_TEXT,
                this.notificationText != null ? this.notificationText : "");

        // Overrides the default source set by the template, so a caller can post on behalf of
        // another service.
        ServiceID srcService = determineRequestorServiceID(extras);
        msg.setSrcServiceID(srcService);

        LOGGER.debug("MSG Source: " + msg.getSrcServiceID() + " SourceID: " + srcService.toString() + " Msg Sent: "
                + notificationText);
        // Returns before the message is sent, and a send failure is only logged, so the caller
        // never learns of it.
        sendIPCnotification(msg);
    }

    /* Internal helper methods */
    @SuppressWarnings("boxing")
    private ServiceID determineRequestorServiceID(ServiceID... extras) {
        // Both a null array and an empty varargs call fall back to the default service, and any
        // extras after the first are ignored.
        if (extras != null && extras.length > 0) {
            return extras[0];
        } else {
            return serviceID;
        }
    }

    private TLVMessage getIPCnotificationTemplate() {
        TLVMessage msg = new TLVMessage(ServiceID.WATCHDOG_SERVICE_ID, OpCode.POST_NOTIFICATION_OPC,
                Priority.LOW_PRIORITY);
        // Sets the default source so the message is complete even before handleNotificationRequest
        // picks the requestor.
        msg.setSrcServiceID(this.serviceID);
        return msg;
    }

    private void sendIPCnotification(final TLVMessage msg) {
        // A new thread is started for each message, and separate threads do not guarantee that two
        // notifications are sent in call order.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Ipc.sendAsyncMessage(msg);
                } catch (MessageNotSentException e) {
                    LOGGER.error("Error occured while sending notification IPC", e);
                }
            }
        });
        t.start();
    }
}
