// Stand-in for the legacy presence-status service of the Converged Services host (package
// com.zalvidor.nsc.android, started with action PRESENCE_CLIENT_SERVICE): keeps the operational status that each
// app reports (Available or Busy) and answers each request with a broadcast of the same action to the requesting
// package, with the status now held, a message and a return code. There is no presence server.
package com.zalvidor.nsc.android.presence;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvidor.cs.internal.presenceold.tag.IntentData;
import com.zalvidor.cs.internal.presenceold.tag.PresenceAction;
import com.zalvidor.cs.internal.presenceold.tag.PresenceStatus;

import java.util.HashMap;
import java.util.Map;

public class PresenceStatusService extends Service {

    /** Status by requesting package. */
    private final Map<String, String> mStatus = new HashMap<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String requestor = intent.getStringExtra(IntentData.PACKAGE_INTENT_DATA);
        String status = intent.getStringExtra(IntentData.STATUS_INTENT_DATA);
        Intent reply = new Intent(PresenceAction.PRESENCE_STATUS_RESPONSE).setPackage(requestor);
        if (PresenceStatus.AVAILABLE.equals(status) || PresenceStatus.BUSY.equals(status)) {
            mStatus.put(requestor, status);
            reply.putExtra(IntentData.RETCODE_INTENT_DATA, "200");
            reply.putExtra(IntentData.MESSAGE_INTENT_DATA, "");
        } else {
            reply.putExtra(IntentData.RETCODE_INTENT_DATA, "400");
            reply.putExtra(IntentData.MESSAGE_INTENT_DATA, "Unknown status: " + status);
        }
        reply.putExtra(IntentData.STATUS_INTENT_DATA, mStatus.get(requestor));
        sendBroadcast(reply);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
