package com.zalvidor.nsc.android.common;

import android.os.SystemClock;

import com.zalvidor.nsc.common.common.NSCWakeLock;

/**
 * Representation of android wake lock.
 */
public class AndroidNSCWakeLock extends NSCWakeLock {

    /** Keeps tag of wake lock */
    protected String TAG;

    /** Time of wake lock instantiation relative to start time */
    protected long wakeLockStartTime;

    /**
     * Instantiates a new NSCWakeLock with specific tag.
     * 
     * @param tag the tag to be associated to this wake lock.
     */
    public AndroidNSCWakeLock(String tag) {
        if (tag == null) {
            throw new IllegalArgumentException("The tag for AndroidNSCWakeLock must not be null");
        }
        this.TAG = tag;
        this.wakeLockStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Gets the tag used to tag the wake lock.
     * 
     * @return the tag.
     */
    public String getTag() {
        return this.TAG;
    }

    /**
     * Gets the timestamp for the creation/acquisition of the wake lock since the device has booted,
     * in milliseconds.
     * 
     * @return timestamp of the wake lock.
     */
    public long getWakeLockStartTime() {
        return this.wakeLockStartTime;
    }

    @Override
    public String toString() {
        return TAG;
    }

}
