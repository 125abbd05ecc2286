/*
 * Supplies the location port and path template that UnsUriBuilder.getUri combines with the scheme
 * and host into a location websocket URI.
 */
package com.zalvidor.cs.internal.ww.connection;

import com.zalvidor.cs.internal.ww.configuration.ConfigurationException;
import com.zalvidor.cs.internal.ww.configuration.ConfigurationProvider;

/**
 * UriBuilder specified to create socket URI for location services.
 */
public class LocationUriBuilder extends UnsUriBuilder {

    /**
     * Slot 1 receives the organization and slot 2 the full registration id.
     */
    private static final String LOCATION_PATH_PATTERN = "/unsapi/location/1/%1$s/%2$s";

    @Override
    protected int getPort(ConfigurationProvider configurationProvider) throws ConfigurationException {
        return configurationProvider.getLocationPort();
    }

    @Override
    protected String getPathTemplate() {
        return LOCATION_PATH_PATTERN;
    }
}
