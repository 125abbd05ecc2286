package com.zalvidor.nsc.common.common;

import com.zalvidor.ns.common.settingsprovider.SettingsProvider;
import com.zalvidor.nsc.common.common.ipc.IpcFacade;
import com.zalvidor.nsc.common.common.ipc.types.OpCode;
import com.zalvidor.nsc.common.common.locator.ServiceLocator;
import com.zalvidor.nsc.common.common.timer.TimerManager;
import com.zalvidor.nsc.common.common.timer.TimersQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client thread for NSC-based services. It initializes the service body and IPC, waits until
 * {@link #shutdown()} is requested and then deinitializes them.
 */
public class ClientService extends Thread {
    
    /**
     * Shared by all instances; output is attributed to ClientService.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientService.class);

    /**
     * Assigned only in init(). deinit() calls deinit() on it, so deinit() must not run before
     * init().
     */
    protected TimersQueue timersQueue;

    /* object to be used for client thread waiting */
    private final Object monitor = new Object();

    /**
     * Set by shutdown(). run() re-checks it after every wake-up, so a wake-up without a shutdown
     * request goes back to waiting.
     */
    private boolean shutdownFlag = false;

    private final ServiceBody serviceBody;

    private final IpcFacade ipcFacade;

    private StoppableService service;
    
    private final SettingsProvider settingsProvider;

    /**
     * The body gets the facade and settings in init(), not here. The stoppable service is stopped
     * only on the initialization-failure path.
     */
    public ClientService(ServiceBody svc, IpcFacade facade, SettingsProvider settingsProvider, StoppableService service) {
        super("NSC-ClientService thread");
        this.serviceBody = svc;
        this.ipcFacade = facade;
        this.service = service;
        this.settingsProvider = settingsProvider;
    }

    /**
     * Initialization method. Invoked by thread run() method. Initialization registers the timer message
     * handlers, obtains the TimersQueue, configures the service body and starts IPC communication.
     * 
     * @return true if initialization completed successfully, false otherwise
     */
    private boolean init() {
        // These must be set before configure() and the handlers below use them.
        serviceBody.setIpcFacade(ipcFacade);
        serviceBody.setSettingsProvider(settingsProvider);

        // obtain timer queue
        timersQueue = ServiceLocator.getLocator().getTimersQueue();
        // Timer-expiry and alarm messages arrive over IPC and go to the queue. Both are registered
        // before ipcFacade.start(), so no such message arrives without a handler.
        ipcFacade.registerMessageHandler(OpCode.TIMER_EXPIRED_OPC, timersQueue);
        ipcFacade.registerMessageHandler(OpCode.ALARM_GOES_OFF_OPC, timersQueue);
        // TimerManager needs the queue before checkIn() registers the keep-alive timer.
        TimerManager.setTimersQueue(timersQueue);

        // request configuration and handle its result
        if (serviceBody.configure()) {
            // On both outcomes init() goes on: IPC still starts and a check-in is still sent, even
            // when configuration failed.
            LOGGER.info("Service configuration succeeded.");
            serviceBody.handleConfigSuccess();
        } else {
            LOGGER.error("Service configuration failed.");
            serviceBody.handleConfigFailure();
        }

        // start listener for interprocess messages
        ipcFacade.start();

        // send check-in event
        serviceBody.checkIn();

        // Only true is returned, so initialization always continues to the wait loop.
        return true;
    }

    /**
     * Deinitialization method. Invoked by thread run() method. Handles client deactivation,
     * IPC connections release and TimersQueue release
     */
    private void deinit() {
        LOGGER.info("Start service deactivation.");
        // The service deactivates while IPC is still running. Timers are released last.
        serviceBody.deactivate();
        ipcFacade.stop();
        timersQueue.deinit();
    }

    /**
     * Thread processor. It is started and stopped as standard Thread.
     */
    @Override
    public void run() {
        if (init() == false) {
            LOGGER.info("Service initialization error. Shutting down");
            deinit();
            service.stop();
        } else {
            // wait until shutdown is requested
            synchronized (monitor) {
                while (!shutdownFlag) {
                    try {
                        monitor.wait();
                    } catch (InterruptedException e) {
                        // An interrupt is only logged. The thread keeps waiting until shutdownFlag
                        // is set.
                        LOGGER.info("InterruptedException", e);
                    }
                }
            }
            deinit();
        }
    }

    /**
     * Used to notify the client thread to stop in controlled manner.
     */
    public void shutdown() {
        shutdownFlag = true;
        synchronized (monitor) {
            monitor.notifyAll();
        }

        try {
            // Blocks the caller until run() has finished deinit(). Calling shutdown() from this
            // thread itself would never return.
            join();
        } catch (InterruptedException e) {
            // If interrupted, the caller returns without waiting for deinit() to finish.
            LOGGER.info("InterruptedException", e);
            Thread.currentThread().interrupt();

        }
    }
}
