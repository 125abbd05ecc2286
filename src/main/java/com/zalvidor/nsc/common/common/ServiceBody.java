package com.zalvidor.nsc.common.common;

import com.zalvidor.ns.common.settingsprovider.SettingsProvider;
import com.zalvidor.nsc.common.CONFIG;
import com.zalvidor.nsc.common.Configuration;
import com.zalvidor.nsc.common.common.ipc.Ipc;
import com.zalvidor.nsc.common.common.ipc.IpcFacade;
import com.zalvidor.nsc.common.common.ipc.tlv.TLVMessage;
import com.zalvidor.nsc.common.common.ipc.types.OpCode;
import com.zalvidor.nsc.common.common.ipc.types.Priority;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;
import com.zalvidor.nsc.common.common.locator.ServiceLocator;
import com.zalvidor.nsc.common.common.network.NetworkStateMonitor;
import com.zalvidor.nsc.common.common.timer.TimerManager;
import com.zalvidor.nsc.common.common.timer.TimerRunnable;
import com.zalvidor.nsc.common.common.timer.TimerType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class that should be extended by each NSC-service implementation.
 */
public abstract class ServiceBody implements TimerRunnable<TimerType> {

    /**
     * Check-in period in milliseconds: 20000 ms = 20 s. It is used for regular check-ins and for
     * the retry when the service is not alive.
     */
    private static final int NSC_MONITOREDSERVICE_PERIODIC_CHECKIN_INTERVAL_TIMER = 20000;

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceBody.class);

    /**
     * Subclasses set this. checkIn() skips sending when it equals WATCHDOG_SERVICE_ID and uses it
     * as the message source.
     */
    protected ServiceID serviceId = ServiceID.UKNOWN_SERVICE_ID;

    /**
     * Service home path. Set to "/" by default.
     */
    protected String homePath = "/";

    protected IpcFacade ipcFacade;

    protected NetworkStateMonitor networkStateMonitor;

    protected SettingsProvider settingsProvider;

    public ServiceID getServiceId() {
        return serviceId;
    }

    /**
     * Invoked after successful configuration and activation. Handles interprocess
     * message handler's registration.
     * 
     */
    public void registerHandlers() {

    }

    /**
     * Method which should handle any extra operation to be performed (e.g. setting timer with onSuccess call back) when
     * configuration has failed.
     * 
     */
    public void registerErrorHandlers() {

    }

    /**
     * Method which is invoked when configuration has failed and it is used to invoke any other operation to be
     * performed (e.g. setting timer with onSuccess call back) when configuration has failed.
     * 
     */
    public void invokeAdditionalOperations() {

    }

    /**
     * Method that will be used to display user notification about configuration error.
     */
    public void displayConfigErrorNotification() {

    }

    /**
     * Method that will be used to remove notification.
     */
    public void removeObsoleteNotification() {
    }

    /**
     * Method which returns the service directory provided by the service locator.
     */
    public String getAbsoluteHomePath() {
        // Comes from the locator, independent of homePath.
        return ServiceLocator.getLocator().getServiceDir();
    }

    /**
     * Method which sets the IpcFacade for ServiceBody.
     * 
     * @param facade
     *            Ipc Facade which is to be set.
     */
    public void setIpcFacade(IpcFacade facade) {
        ipcFacade = facade;
    }

    /**
     * Method which sets the NetworkStateMonitor for ServiceBody.
     * 
     * @param monitor
     *            NetworkStateMonitor which is to be set.
     */
    public void setNetworkStateMonitor(NetworkStateMonitor monitor) {
        networkStateMonitor = monitor;
    }

    public void setSettingsProvider(SettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    /**
     * A null configuration object counts as success. Otherwise the config is published through
     * CONFIG before requestAllConfig() runs, and its result decides.
     */
    public boolean configure() {
        boolean result = false;
        Configuration config = getConfigObject();
        if (config != null) {
            CONFIG.setConfig(config);
            result = config.requestAllConfig();
        } else {
            LOGGER.info("Configuration object not provided. Service configuration skipped.");
            result = true;
        }
        return result;
    }

    /**
     * Subclasses may return null to skip configuration entirely.
     */
    protected Configuration getConfigObject() {
        return new Configuration(2000);
    }

    /**
     * Stops the service body. Does nothing by default.
     */
    public void stop() {
    }

    /**
     * Method to stop the NSC service.
     */
    public void shutdown() {
        ProcessUtilities pu = ServiceLocator.getLocator().getProcessUtilities();
        // Does nothing when the locator has no ProcessUtilities.
        if (pu != null) {
            pu.stopSelf(getServiceId().getName());
        }
    }

    /**
     * Implementation of the {@link TimerRunnable} interface run method that handles the different types of timer
     * events.
     * 
     * @param type
     *            Timer type.
     * @param cookie
     *            Object that contains information related to the timer.
     */
    public void run(TimerType type, Object cookie) {
        // Other timer types are ignored.
        if (type == TimerType.TIMER_TYPE_KEEP_ALIVE) {

            LOGGER.trace("Check-in timeout expired.");

            // When either side is not alive, no check-in is sent and only the timer is re-armed.
            // The watchdog gets nothing until both report alive again.
            if (ipcFacade.isAlive() && isAlive()) {
                checkIn();
            } else {
                LOGGER.error("Service not alive. Starting Checkin timer");
                // restart timer
                initCheckinTimer(NSC_MONITOREDSERVICE_PERIODIC_CHECKIN_INTERVAL_TIMER);
            }
        }
    }

    /**
     * Method to send a check-in message to watchdog service to inform the watchdog service that NSC service is alive
     * and functioning properly. This method will be used by the implementing NSC services.
     */
    public void checkIn() {
        // Uses the default 20 s interval.
        checkIn(NSC_MONITOREDSERVICE_PERIODIC_CHECKIN_INTERVAL_TIMER);
    }

    /**
     * Method to send a check-in message to watchdog service to inform the watchdog service that NSC service is alive
     * and functioning properly. This method will be used by the implementing NSC services.
     * 
     * @param timeout In milliseconds
     */
    public void checkIn(int timeout) {
        // don't send for watchdog service itself
        if (!serviceId.equals(ServiceID.WATCHDOG_SERVICE_ID)) {
            LOGGER.debug("Initialization of CHECKIN notification.");

            // Addressed to the watchdog at high priority. The source ID tells the watchdog which
            // service checked in.
            TLVMessage msg = new TLVMessage(ServiceID.WATCHDOG_SERVICE_ID, OpCode.WATCHDOG_CHECKIN_OPC,
                    Priority.HIGH_PRIORITY);
            msg.setSrcServiceID(getServiceId());

            try {
                // A send failure is only logged. The timer below is still armed, so the next
                // attempt follows after timeout.
                Ipc.sendAsyncMessage(msg);
            } catch (Exception e) {
                LOGGER.error("Check-in message FAILED.", e);
            }

            // Re-arming here is what keeps the cycle going: the timer calls run(), which calls
            // checkIn() again.
            initCheckinTimer(timeout);
        }
    }

    /**
     * Method to initialize and start Checkin Timer. This timer will be used to periodically send CHECKIN messages to
     * the WatchDog Service.
     *
     * @param timeout Timeout time
     */
    private void initCheckinTimer(int timeout) {
        // On expiry the timer calls this object's run(type, cookie).
        TimerManager.registerTimer(TimerType.TIMER_TYPE_KEEP_ALIVE, timeout, this);
        LOGGER.trace("Check-in timer started.");
    }

    /**
     * Handlers are registered only after activate(). Called from ClientService.init() before IPC
     * starts.
     */
    public void handleConfigSuccess() {
        removeObsoleteNotification();
        activate();
        registerHandlers();
        LOGGER.info("NSC service activated successfully.");
    }

    /**
     * Configuration failed, so activate() and registerHandlers() are not called on this path.
     */
    public void handleConfigFailure() {
        displayConfigErrorNotification();
        registerErrorHandlers();
        invokeAdditionalOperations();
    }

    /**
     * Abstract method that is used to activate NSC services. The implementing class must provide an implementation for
     * this method.
     */
    public abstract void activate();

    /**
     * Called from ClientService.deinit() while IPC is still running.
     */
    public abstract void deactivate();

    public abstract String getServiceName();

    /**
     * Abstract method that is used to check if a the NSC service is fine.The implementing class must provide an
     * implementation for this method.
     * 
     * @return True if the service is fine. False otherwise.
     */
    public abstract boolean isAlive();

}
