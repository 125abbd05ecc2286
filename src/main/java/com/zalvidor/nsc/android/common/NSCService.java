/*
 * Runs a ServiceBody as an Android service. The constructor keeps the body and builds its IPC
 * facade; onCreate then sets up logging, settings, the ClientService, the shared application
 * context, the service locator, strings and notifications, and moves the service to the
 * foreground. onStartCommand starts the ClientService or, on a stop command, stops the body and
 * the service; onDestroy tears everything down and ends the process. onCreate must run before
 * onStartCommand and onDestroy, since both use the ClientService it creates. Subclasses supply
 * their body and may override the locator, notification handler and service-specific setup hooks.
 */
package com.zalvidor.nsc.android.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.zalvidor.ns.common.logger.ConfigureLogger;
import com.zalvidor.ns.common.settingsprovider.DbSettingsProvider;
import com.zalvidor.nsc.android.common.ipc.IpcSingleServiceFacade;
import com.zalvidor.nsc.android.common.locator.AndroidServiceLocator;
import com.zalvidor.nsc.android.common.network.AndroidNetStateMonitor;
import com.zalvidor.nsc.android.common.notifications.NSCNotification;
import com.zalvidor.nsc.android.common.notifications.handlers.IPCnotificationHandler;
import com.zalvidor.nsc.android.common.properties.AndroidServiceProperties;
import com.zalvidor.nsc.android.common.utils.AndroidStringsProvider;
import com.zalvidor.nsc.common.common.ClientService;
import com.zalvidor.nsc.common.common.ServiceBody;
import com.zalvidor.nsc.common.common.StoppableService;
import com.zalvidor.nsc.common.common.ipc.IpcFacade;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;
import com.zalvidor.nsc.common.common.locator.ServiceLocator;
import com.zalvidor.nsc.common.common.notification.NSCNotificationHandler;
import com.zalvidor.nsc.common.common.notification.NSCNotificationService;
import com.zalvidor.nsc.common.common.utils.NSCStrings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for android services.<br>
 * Use it as base class for the android service implementation.
 * 
 */
public class NSCService extends Service implements StoppableService {

    /**
     * An intent extra under COMMAND whose value equals STOP, ignoring case, makes onStartCommand
     * stop the service instead of starting it.
     */
    private static final String STOP = "stop";
    private static final String COMMAND = "command";
    private static final Logger LOGGER = LoggerFactory.getLogger(NSCService.class);
    private static final String LOG_FRAME = "-----------------------------------------------------------";
    private ClientService clientService;

    static {
        // Runs once when the class loads and wraps whatever default handler was installed before,
        // so uncaught exceptions on any thread are logged first.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                LOGGER.error("Uncaught exception propagated to DefaultExceptionHandler", ex);
                // Delegating keeps the earlier handler's behaviour; without it the exception would
                // only be logged.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    private ServiceBody serviceBody;
    private IpcSingleServiceFacade serviceIpcFacade;
    private AndroidNetStateMonitor vNetStateMonitor;

    /**
     * Instantiate a NSCService.
     * 
     * @param svcBody definition of the service app
     */
    public NSCService(ServiceBody svcBody) {
        this.serviceBody = svcBody;
        this.serviceIpcFacade = new IpcSingleServiceFacade(this);
    }

    /**
     * @return the component body for that service
     */
    public ServiceBody getServiceBody() {
        return this.serviceBody;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigureLogger.configureWithDefaultExternalConfig(this, this.serviceBody.getServiceName());
        DbSettingsProvider settingsProvider = DbSettingsProvider.getInstance(this);

        // Created before the try block, so a failure in the later setup still leaves clientService
        // set for onStartCommand and onDestroy; failures in these first three steps are not caught
        // here.
        clientService = new ClientService(serviceBody, new IpcFacade(serviceIpcFacade,
                serviceBody.getServiceId()), settingsProvider, this);

        LOGGER.debug("Calling onCreate");
        try {
            AndroidResources.setContext(this.getApplication().getApplicationContext());
            // initialize Locator
            AndroidServiceProperties serviceProperties = new AndroidServiceProperties(this
                    .getApplication().getApplicationContext());
            // The locator is registered first because initializePlatformSpecific reaches it
            // through getLocator, and initializeServiceSpecific runs after both so subclass setup
            // can use it.
            ServiceLocator.setLocator(createServiceLocator(this.getApplication()
                    .getApplicationContext(), serviceProperties));
            ServiceLocator.getLocator().initializePlatformSpecific();
            initializeServiceSpecific(this.getApplication().getApplicationContext());

            // initialize strings
            NSCStrings.initialize(new AndroidStringsProvider(this.getApplication()
                    .getApplicationContext()));

            // configure notification service
            NSCNotificationService.getInstance().configure(
                    createNotificationHandler(this.serviceBody.getServiceId(), this
                            .getApplication().getApplicationContext()));

            // set foreground
            startForeground(6, new NSCNotification(this.getApplication().getApplicationContext())
            .getNativeNotification());
        } catch (Exception e) {
            // Any setup failure stops the body and requests the service's own stop rather than
            // rethrowing.
            LOGGER.error("An exception occurred while invoking onCreate.", e);
            this.serviceBody.stop();
            stopSelf();
        }
    }

    /**
     * 
     * @return NSCNotificationHandler
     * @param serviceID requires a service ID
     * @param context utilized for notifications
     */

    protected NSCNotificationHandler createNotificationHandler(ServiceID serviceID,
            Context context) {
        // The default ignores the context and routes notifications over IPC under the given
        // service id; subclasses may return another handler.
        return new IPCnotificationHandler(serviceID);
    }

    /**
     * Implement this method to initialize service specific stuff.
     * 
     * @param ctx Application context.
     */
    protected void initializeServiceSpecific(Context ctx) {
    }

    /**
     * 
     * @param ctx Application context.
     * @param serviceProperties contains properties specific to each service
     */
    protected AndroidServiceLocator createServiceLocator(Context ctx,
            AndroidServiceProperties serviceProperties) throws Exception {
        // Declared to throw so subclass locators may fail; onCreate catches that in its setup
        // block.
        return new AndroidServiceLocator(ctx, serviceBody.getServiceId(), serviceProperties);
    }

    /**
     * Set up the network state monitor and register it for connectivity changes.
     */
    protected final void initNetworkMonitor() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stays null unless this method runs; onDestroy unregisters the receiver only when it is
        // set, pairing the registration below.
        this.vNetStateMonitor = new AndroidNetStateMonitor(cm);
        serviceBody.setNetworkStateMonitor(vNetStateMonitor);

        IntentFilter networkFiler = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The monitor's receiver gets connectivity-change broadcasts from here on.
        registerReceiver(vNetStateMonitor.getReceiver(), networkFiler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        String serviceName = serviceBody.getServiceId().getName();
        LOGGER.info(LOG_FRAME);
        LOGGER.debug("Calling onStartCommand id: " + startId + ", service: " + serviceName);
        LOGGER.debug(LOG_FRAME);

        LOGGER.debug("Service isAlive: " + clientService.isAlive());

        // A null intent or one without a stop command falls through to the start checks.
        if (intent != null && intent.getStringExtra(COMMAND) != null
                && STOP.equalsIgnoreCase(intent.getStringExtra(COMMAND))) {
            LOGGER.debug("STOPPING Nsc service: " + serviceName);
            serviceBody.stop();
            stopSelf();
        } else if (!clientService.isAlive()) {
            LOGGER.info("STARTING Nsc service: " + serviceName);
            clientService.start();
        } else {
            LOGGER.info("Service already started ignoring start request.");
        }
        LOGGER.info(LOG_FRAME);
        // START_NOT_STICKY tells the system not to recreate the service after killing its process
        // unless start intents are still pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOGGER.debug("Calling onDestroy");
        if (vNetStateMonitor != null) {
            unregisterReceiver(vNetStateMonitor.getReceiver());
        }
        serviceBody.stop();
        clientService.shutdown();
        serviceIpcFacade.stop();
        // Ending the process must come last, since no statement after it would run; it also ends
        // any other component sharing this process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Final so every bound client receives the IPC facade's binder.
        return serviceIpcFacade.getProtocolBinder();
    }

    @Override
    public void stop() {
        LOGGER.debug("Stopping NSCService");
        // The body, client and IPC facade are torn down in onDestroy, not here.
        stopSelf();
    }
}
