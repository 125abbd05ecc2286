package com.zalvidor.nsc.common.common.timer;

/**
 * Utilities for retrieving system up time and CPU time, wall time.
 */
public interface TimeUtils {
	/**
	 * Returns the number of milliseconds since boot, including the time spent sleeping.
	 * 
	 * @return System boot time in milliseconds
	 */
	long getRealTime();
	
	/**
	 * Returns the time in milliseconds the CPU has been active, not counting the time
	 * spent sleeping.
	 * 
	 * @return CPU time in milliseconds. 
	 */
	long getCPUTime();
}
