package com.zalvidor.cs.internal.presenceold.tag;

/**
 * Different presence status types supported by this interface.
 *
 */
public final class PresenceStatus {
	/**
	 * Status value to indicate to the Presence Service that the Agent is available
	 */
	public static final String AVAILABLE = "Available";
    
	/**
	 * Status value to indicate to the Presence Service that the Agent is busy
	 */
	public static final String BUSY = "Busy";
	
}
