// Stand-in for the NSC utility service (UTILITY_SERVICE, the configuration service, bound by the action of that
// name and reached over IpcProtocol): answers CONF_GET of a key, or of every key of a namespace ("unsgeored.*"),
// from the shared settings (DbSettingsProvider), and stores the "key=value" pairs of CONF_SET there.
package com.zalvidor.nsc.android.host;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalvidor.ns.common.settingsprovider.DbSettingsProvider;
import com.zalvidor.ns.common.settingsprovider.SettingsProvider;
import com.zalvidor.nsc.android.common.ipc.IpcSingleServiceFacade;
import com.zalvidor.nsc.common.common.ipc.IpcMessageListener;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVTag;
import com.zalvidor.nsc.common.common.ipc.types.OpCode;
import com.zalvidor.nsc.common.common.ipc.types.ResponseType;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;

import java.util.Map;

public class UtilityService extends Service implements IpcMessageListener {

    /** Status bytes of the answers: found or stored, and not found or not stored. */
    private static final byte OK = 0;
    private static final byte FAILED = 1;

    private IpcSingleServiceFacade mGateway;

    @Override
    public void onCreate() {
        super.onCreate();
        mGateway = new IpcSingleServiceFacade(this);
        mGateway.addMessageListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mGateway.getProtocolBinder();
    }

    @Override
    public void onMessage(TLVMessage request) {
        if (!ResponseType.RESP_REQUIRED_TYPE.equals(request.getResponseType())) {
            return;
        }
        SettingsProvider settings = DbSettingsProvider.getInstance(this);
        TLVMessage response = new TLVMessage(request.getSrcServiceID(), request.getOpCode(), request.getPriorityFlag());
        response.setSrcServiceID(ServiceID.UTILITY_SERVICE_ID);
        response.setResponseType(ResponseType.IPC_IS_RESPONSE_TYPE);
        response.setRequestID(request.getRequestID());
        if (OpCode.CONF_GET_OPC.equals(request.getOpCode())) {
            String key = request.getValue(TLVTag.TLV_TAG_CONFIG_PARAM).get(0);
            byte status = FAILED;
            for (Map.Entry<String, String> setting : settings.readAll().entrySet()) {
                if (key.endsWith("*") ? setting.getKey().startsWith(key.substring(0, key.length() - 1))
                        : setting.getKey().equals(key)) {
                    response.addValue(TLVTag.TLV_TAG_CONFIG_PARAM_VALUE, setting.getKey() + "=" + setting.getValue());
                    status = OK;
                }
            }
            response.addValue(TLVTag.TLV_TAG_CONFIG_GET_RESP_CODE, status);
        } else if (OpCode.CONF_SET_OPC.equals(request.getOpCode())) {
            byte status = OK;
            for (String pair : request.getValue(TLVTag.TLV_TAG_CONFIG_PARAM_VALUE)) {
                String[] keyAndValue = pair.split("=", 2);
                if (keyAndValue.length == 2) {
                    settings.write(keyAndValue[0], keyAndValue[1]);
                } else {
                    status = FAILED;
                }
            }
            response.addValue(TLVTag.TLV_TAG_CONFIG_SET_RESP_CODE, status);
        } else {
            return;
        }
        mGateway.sendMessage(response);
    }
}
