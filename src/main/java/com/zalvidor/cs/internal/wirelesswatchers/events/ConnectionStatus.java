package com.zalvidor.cs.internal.wirelesswatchers.events;

/**
 * Current state of the subscriptions refresher (for the given set of requested subscriptions)
 * 
 * REGISTERED - subscriptions are up
 * UNREGISTERED - subscriptions are down (and can be reused by invoking registerLocation or registerPresence methods with the same sets of resource names as previously)
 * REGISTERING - refresher is trying to bring the subscriptions up
 */
public enum ConnectionStatus {
	/**
	 * An Event built without a status returns null here, so callers must handle a missing value.
	 */
	REGISTERED,
	UNREGISTERED,
	REGISTERING
}
