/*
 * Supplies the presence port and path template that UnsUriBuilder.getUri combines with the scheme
 * and host into a presence websocket URI.
 */
package com.zalvidor.cs.internal.ww.connection;

import com.zalvidor.cs.internal.ww.configuration.ConfigurationException;
import com.zalvidor.cs.internal.ww.configuration.ConfigurationProvider;

/**
 * UriBuilder specified to create socket URI for presence services.
 */
public class PresenceUriBuilder extends UnsUriBuilder {

    private static final String PRESENCE_PATH_PATTERN = "/unsapi/presence/1/%1$s/%2$s";

    @Override
    protected int getPort(ConfigurationProvider configurationProvider) throws ConfigurationException {
        // Presence connections read their own configured port, separate from the one location
        // connections use.
        return configurationProvider.getPresencePort();
    }

    @Override
    protected String getPathTemplate() {
        return PRESENCE_PATH_PATTERN;
    }
}
