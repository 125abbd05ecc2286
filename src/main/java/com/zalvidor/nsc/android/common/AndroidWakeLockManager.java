package com.zalvidor.nsc.android.common;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.zalvidor.nsc.common.common.NSCWakeLock;
import com.zalvidor.nsc.common.common.WakeLockManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class which manages all of the wake locks for single service/application.
 */
public class AndroidWakeLockManager implements WakeLockManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidWakeLockManager.class);

    // Start times recorded at construction, used to calculate uptime
    private final long appStartTime;
    private final long appStartCpuUpTime;
    private final Context context;
    private final PowerManager pm;
    private final Map<AndroidNSCWakeLock, PowerManager.WakeLock> lockmap;
    private final String serviceId;
    private long locksHeldSince;
    private long totalWakeLocksTime;

    /**
     * Instantiates a new AndroidWakeLockManager.
     * 
     * @param appContext the application context.
     * @param servId the service ID that the WakeLock refers to.
     */
    public AndroidWakeLockManager(Context appContext, String servId) {
        if (appContext == null) {
            String msg = "Context cannot be null";
            LOGGER.error(msg);
            throw new IllegalArgumentException(msg);
        }
        this.context = appContext;

        this.appStartTime = SystemClock.elapsedRealtime();
        this.appStartCpuUpTime = SystemClock.uptimeMillis();

        this.pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        this.lockmap = new HashMap<AndroidNSCWakeLock, PowerManager.WakeLock>(16); // default initial size is 16

        this.serviceId = servId;
    }

    @Override
    public NSCWakeLock acquireWakeLock(String tag) {
        // Create NSCWakeLock object, which registers the start time of the lock.
        AndroidNSCWakeLock nscwl = new AndroidNSCWakeLock(tag);

        // Create Android WakeLock
        int flag = PowerManager.PARTIAL_WAKE_LOCK;

        PowerManager.WakeLock wl = this.pm.newWakeLock(flag, tag);

        synchronized (this.lockmap) {
            // Add it to the list of locks
            this.lockmap.put(nscwl, wl);
            // If it is the first one, record the relative start time of all wake locks
            if (this.lockmap.size() == 1) {
                this.locksHeldSince = SystemClock.elapsedRealtime();
            }
        }

        // wakelock auto released after 5 minutes
        wl.acquire(TimeUnit.MINUTES.toMillis(5));

        LOGGER.info("Acquiring wake lock with tag: " + tag);

        return nscwl;
    }

    @Override
    public void releaseWakeLock(NSCWakeLock nscWakeLock) {
        if (nscWakeLock == null) {
            String msg = "Unable to release a wake lock. Wake lock is null";
            LOGGER.error(msg);
            throw new IllegalArgumentException(msg);
        }

        if (!(nscWakeLock instanceof AndroidNSCWakeLock)) {

            String errorMsg = "Releasing a wake lock using an object not of type AndroidNSCWakeLock";

            LOGGER.error(errorMsg);
            throw new IllegalArgumentException(errorMsg);
        }
        PowerManager.WakeLock wl;

        LOGGER.debug(String.format("About to release wake lock: %s.", nscWakeLock));
        LOGGER.info(this.toString());

        synchronized (this.lockmap) {
            // Retrieve the lock from the map and remove it
            wl = this.lockmap.remove(nscWakeLock);
            // NSCWakeLock does not exist in the map -> error
            if (wl == null) {
                String msg = String.format("AndroidNSCWakeLock with tag: %s does not exist!",
                        nscWakeLock);
                LOGGER.error(msg);
                throw new IllegalArgumentException("AndroidNSCWakeLock with tag: does not exist!");
            }
            // This was the last wake lock
            if (this.lockmap.isEmpty()) {
                this.totalWakeLocksTime += (SystemClock.elapsedRealtime() - this.locksHeldSince);
                this.locksHeldSince = 0;
            }
        }

        // Release the -Android- wake lock
        if (wl.isHeld()) {
            wl.release();
        }

        LOGGER.info("Releasing wake lock: " + nscWakeLock);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("\n");
        long currTime = SystemClock.elapsedRealtime();
        long currUpTime = SystemClock.uptimeMillis();
        synchronized (this.lockmap) {
            for (AndroidNSCWakeLock wl : this.lockmap.keySet()) {
                sb.append(this.serviceId).append(" lock time: ")
                .append(currTime - wl.getWakeLockStartTime()).append(" ms, lock tag: ")
                .append(wl.getTag()).append("\n");
            }
        }
        long totalLockedTime = (this.locksHeldSince == 0) ? this.totalWakeLocksTime : this.totalWakeLocksTime
                + currTime - locksHeldSince;
        sb.append("Total ").append(this.serviceId).append(" app time: ")
        .append(currTime - this.appStartTime).append(" ms, app cpu uptime: ")
        .append(currUpTime - this.appStartCpuUpTime).append(" ms, total locks: ")
        .append(this.lockmap.size()).append(", total locks time: ").append(totalLockedTime).append(" ms\n");
        return sb.toString();
    }
}
