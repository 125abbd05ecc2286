package com.zalvidor.cs.internal.wirelesswatchers.interfaces;

import com.zalvidor.cs.internal.wirelesswatchers.events.Event;
import com.zalvidor.cs.internal.wirelesswatchers.model.SubscriptionData;
import com.zalvidor.cs.internal.wirelesswatchers.model.location.LocationData;
import com.zalvidor.cs.internal.wirelesswatchers.model.presence.PresenceData;

/**
 * Callback from underlying WatcherAPI 
 */
public interface WatcherListener {

	/**
	 * Triggered on reception of location data.
	 */
	public void onLocationData(SubscriptionData<LocationData> data);

	/**
	 * Triggered on reception of presence data.
	 */
	public void onPresenceData(SubscriptionData<PresenceData> data);

	/**
	 * Callback from the subscription to location server's events.
	 * Informs about a current state of URIs re-subscription to location server.
	 * @param conn_event event about a state of URIs re-subscription to location server
	 */
	public void onLocationEvent(Event conn_event);


	/**
	 * Callback from the subscription to presence server's events.
	 * Informs about a current state of URIs re-subscription to presence server.
	 * @param conn_event event about a state of URIs re-subscription to presence server
	 */
	public void onPresenceEvent(Event conn_event);

}
