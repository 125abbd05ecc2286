package com.zalvidor.cs.presence;

/**
 * Is a way to return response from Presence request.
 *
 */
public interface PresenceCallback {

    /**
     * The result of Presence request.
     *
     * @param response - presence response with status code and expiration time
     */
    void onResponse(PresenceResponse response);
}
