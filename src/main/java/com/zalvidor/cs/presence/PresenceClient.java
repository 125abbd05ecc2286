package com.zalvidor.cs.presence;

import com.zalvidor.cs.ConvergedServicesClient;

/**
 * Represents a Presence API entry point.
 */
public interface PresenceClient extends ConvergedServicesClient {

	/**
	 * Publishes the given presence source document.
	 * When the publication is no longer needed, call {@link #unpublish(PresenceSourceDocument, PresenceCallback) unpublish} to terminate.
	 *
	 * @param presourceDoc value object with request parameters
	 * @param cb result of publication with status code and expiration time
	 */
	void publish(PresenceSourceDocument presourceDoc, PresenceCallback cb);

	/**
	 * Terminates publication started by {@link #publish(PresenceSourceDocument, PresenceCallback)}.
	 *
	 * @param presourceDoc value object with request parameters
	 * @param cb result of unpublication with status code and expiration time
	 */
	void unpublish(PresenceSourceDocument presourceDoc, PresenceCallback cb);

	/**
	 * Updates user status (available, offline, etc.). User status is a simple value object-holder.
	 *
	 * @param presenceCapability value object with request parameters
	 * @param cb result of status change with status code and expiration time
	 */
	void updateStatus(UserStatus presenceCapability, PresenceCallback cb);

	/**
	 * Retrieves currently selected user name.
	 *
	 * @return currently selected user name
	 */
	String getUserName();

	/**
	 * Retrieves currently selected device name.
	 *
	 * @return currently selected device name
	 */
	String getDeviceName();

}
