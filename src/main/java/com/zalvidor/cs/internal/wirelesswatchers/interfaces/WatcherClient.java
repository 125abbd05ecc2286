package com.zalvidor.cs.internal.wirelesswatchers.interfaces;

import android.content.Context;

import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;

import java.util.List;

/**
 * The WatcherApi connector orchestrates subscription to server updates and
 * makes sure that subscriptions are maintained according to the configured
 * refresh rates.
 */
public interface WatcherClient {

	/**
	 * Initialize WatcherAPI
	 * 
	 * @param context
	 *            - Application context
	 * @param listener
	 *            - Listener for callbacks from underlying WatcherAPI
	 * @param isDebug
	 */
	public void init(Context context, WatcherListener listener, boolean isDebug);

	/**
	 * Un-sunscribe from all updates.
	 */
	public void unregisterAll();

	/**
	 * Start subscription to location updates for given resources. The client
	 * sends periodic update... callbacks to WatcherListener with found
	 * location data.
	 * 
	 * @param registrationEntries
	 *            - list of agent IDs to which the client wants to be
	 *            subscribed.
	 */
	public void registerLocation(List<Registration> registrationEntries);

	/**
	 * Start subscription to presence updates for given resources. The client
	 * sends periodic update... callbacks to WatcherListener with found presence
	 * data.
	 * 
	 * @param registrationEntries
	 *            - list of agent IDs to which the client wants to be
	 *            subscribed.
	 */
	public void registerPresence(List<Registration> registrationEntries);

	/**
	 * Un-subscribe from location updates
	 */
	public void unregisterLocation(List<Registration> registrationEntries);

	/**
	 * Un-subscribe from presence updates
	 */
	public void unregisterPresence(List<Registration> registrationEntries);

	/**
	 * Returns currently subscribed list of location entries
	 * @return list of resources
	 */
	public List<Registration> getLocationRegistrations();

	/**
	 * Returns currently subscribed list of presence entries
	 * @return list of resources
	 */
	public List<Registration> getPresenceRegistrations(); 
}
