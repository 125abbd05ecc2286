/*
 * Acquires wake locks by tag; callers pass each back for release.
 */
package com.zalvidor.nsc.common.common;

public interface WakeLockManager {

	public NSCWakeLock acquireWakeLock(String tag) ;

	public void releaseWakeLock(NSCWakeLock wakeLock);

}
