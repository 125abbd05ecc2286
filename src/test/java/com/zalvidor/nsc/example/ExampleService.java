package com.zalvidor.nsc.example;

import android.content.Context;
import android.content.Intent;

import com.zalvidor.harness.DeviceHarness;
import com.zalvidor.nsc.android.common.NSCService;
import com.zalvidor.nsc.common.CONFIG;
import com.zalvidor.nsc.common.Configuration;
import com.zalvidor.nsc.common.UnsConfiguration;
import com.zalvidor.nsc.common.common.ServiceBody;
import com.zalvidor.nsc.common.common.connmgr.ConnectionManager;
import com.zalvidor.nsc.common.common.connmgr.ConnectionManagerListener;
import com.zalvidor.nsc.common.common.connmgr.ConnectionStatus;
import com.zalvidor.nsc.common.common.ipc.types.OpCode;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;
import com.zalvidor.nsc.common.common.locator.ServiceLocator;
import com.zalvidor.nsc.common.common.messagehandlers.ConnectionManagerHandler;
import com.zalvidor.nsc.common.common.network.NetStateInfo;
import com.zalvidor.nsc.common.common.network.NetworkChangeHandler;
import com.zalvidor.nsc.common.common.network.NetworkChangeListener;
import com.zalvidor.nsc.common.common.notification.NSCNotificationService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

/**
 * The README's example NSC service: a location client whose body loads the UNS
 * configuration from the utility service, shows the UNS server in the NSC notification, and follows the
 * bearer (the locator's connection manager) and the routability of that server (the network state monitor).
 */
public class ExampleService extends NSCService {

    public ExampleService() {
        super(new Body());
    }

    /**
     * Starts the service under the device harness as the watchdog does, by the name of its service, once the
     * identity app has started (the last service created sets the process's IPC and notification handler).
     */
    public static Body start(DeviceHarness harness) {
        Context context = RuntimeEnvironment.getApplication();
        harness.runStartedServices();
        ExampleService service = harness.nscService(ExampleService.class, ServiceID.LOCATION_CLIENT_SERVICE_ID);
        context.startService(new Intent(ServiceID.LOCATION_CLIENT_SERVICE_ID.getName()).setPackage(context.getPackageName()));
        harness.runStartedServices();
        return (Body) service.getServiceBody();
    }

    @Override
    protected void initializeServiceSpecific(Context ctx) {
        initNetworkMonitor();
    }

    public static class Body extends ServiceBody implements ConnectionManagerListener, NetworkChangeListener {

        /** What the service was told, in order: ConnectionStatus and NetStateInfo. */
        public final List<Object> events = new CopyOnWriteArrayList<>();
        private ConnectionManager connectionManager;

        public Body() {
            serviceId = ServiceID.LOCATION_CLIENT_SERVICE_ID;
        }

        @Override
        protected Configuration getConfigObject() {
            return new UnsConfiguration(2000);
        }

        @Override
        public void activate() {
            connectionManager = ServiceLocator.getLocator().getConnectionManager(false);
            connectionManager.initialize();
            networkStateMonitor.setDestAddress(CONFIG.getValue(UnsConfiguration.CONFIG_SERVER_ADDRESS));
            networkStateMonitor.init();
            NSCNotificationService.getInstance().postInfoNotification(
                    "UNS server " + CONFIG.getValue(UnsConfiguration.CONFIG_SERVER_ADDRESS));
        }

        @Override
        public void registerHandlers() {
            ipcFacade.registerMessageHandler(OpCode.CONN_MANAGER_CHANGE_OP, new ConnectionManagerHandler(this));
            ipcFacade.registerMessageHandler(OpCode.NETWORK_STATE_CHANGE_OP, new NetworkChangeHandler(this));
        }

        @Override
        public void displayConfigErrorNotification() {
            NSCNotificationService.getInstance().postErrorNotification("UNS configuration not valid");
        }

        @Override
        public void deactivate() {
            if (connectionManager != null) {
                connectionManager.cleanup();
                networkStateMonitor.deinit();
            }
        }

        @Override
        public String getServiceName() {
            return "example";
        }

        @Override
        public boolean isAlive() {
            return true;
        }

        @Override
        public void statusChanged(ConnectionStatus status) {
            events.add(status);
        }

        @Override
        public void multicastGroupAddressChanged(String address) {
        }

        @Override
        public void handleNetChangeNotification(NetStateInfo info) {
            events.add(info);
        }
    }
}
