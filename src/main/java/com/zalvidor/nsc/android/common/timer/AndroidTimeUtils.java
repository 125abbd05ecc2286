package com.zalvidor.nsc.android.common.timer;

import android.os.SystemClock;

import com.zalvidor.nsc.common.common.timer.TimeUtils;

/**
 * TimeUtils is responsible for providing Time related information to callers.
 * 
 */
public class AndroidTimeUtils implements TimeUtils {

	/**
	 * Default constructor.
	 */
	public AndroidTimeUtils() {
	}

	/**
	 * Return the CPU time since boot, not counting time spent in deep sleep.
	 * 
	 * @return the CPU time (ms).
	 */
	@Override
	public long getCPUTime() {
		// uptimeMillis stops during deep sleep, so CPU timers do not advance while the device is
		// suspended.
		return SystemClock.uptimeMillis();
	}

	/**
	 * Returns real time elapsed time, including time spent in suspend mode, since boot, in ms.
	 * @return the Real time (ms).
	 */
	@Override
	public long getRealTime() {
		// elapsedRealtime counts sleep time and is the same clock that AndroidTimersQueue gives to
		// AlarmManager ELAPSED_REALTIME_WAKEUP.
		return SystemClock.elapsedRealtime();
	}
}
