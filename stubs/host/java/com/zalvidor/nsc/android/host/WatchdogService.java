// Stand-in for the NSC watchdog service (WATCHDOG_SERVICE, bound by the action of that name and reached over
// IpcProtocol): records the check-ins of the NSC services and shows their notification posts in the composite
// NSC notification through UInotificationHandler, the tree's display code. It restarts no service.
package com.zalvidor.nsc.android.host;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvidor.nsc.android.common.ipc.IpcSingleServiceFacade;
import com.zalvidor.nsc.android.common.notifications.handlers.UInotificationHandler;
import com.zalvidor.nsc.common.common.ipc.IpcMessageListener;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVTag;
import com.zalvidor.nsc.common.common.ipc.types.OpCode;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;
import com.zalvidor.nsc.common.common.notification.NotificationConstants.NOTIFICATION_ACTION;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WatchdogService extends Service implements IpcMessageListener {

    private final List<ServiceID> mCheckIns = new CopyOnWriteArrayList<>();
    private IpcSingleServiceFacade mGateway;
    private UInotificationHandler mNotifications;

    @Override
    public void onCreate() {
        super.onCreate();
        mGateway = new IpcSingleServiceFacade(this);
        mGateway.addMessageListener(this);
        mNotifications = new UInotificationHandler(ServiceID.WATCHDOG_SERVICE_ID, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mGateway.getProtocolBinder();
    }

    @Override
    public void onMessage(TLVMessage message) {
        if (OpCode.WATCHDOG_CHECKIN_OPC.equals(message.getOpCode())) {
            mCheckIns.add(message.getSrcServiceID());
        } else if (OpCode.POST_NOTIFICATION_OPC.equals(message.getOpCode())) {
            NOTIFICATION_ACTION action = NOTIFICATION_ACTION.fromByte(
                    message.getValue(TLVTag.TLV_TAG_NOTIFICATION_SERVICE_ACTION).get(0));
            List<String> text = message.getValue(TLVTag.TLV_TAG_NOTIFICATION_SERVICE_TEXT);
            mNotifications.handleNotificationRequest(action, text.isEmpty() ? null : text.get(0),
                    message.getSrcServiceID());
        }
    }

    /** The services that checked in, one entry a check-in. */
    public List<ServiceID> getCheckIns() {
        return mCheckIns;
    }
}
