package com.zalvidor.cs.internal.ww.configuration;

import com.zalvidor.cs.internal.connectionsecurity.certificate.CertValidationData;

/**
 * Provides configuration settings for ww services. Client has to register himself to be notified about configuration changes.
 */
public interface ConfigurationProvider {

    /**
     * Registers callback for changes in settings. {@link ConfigurationObserver#configurationChanged()} is called.
     *
     * @param callback
     *            must not be null
     */
    void register(ConfigurationObserver callback);

    /**
     * Unregisters callback.
     *
     * @param callback
     *            must be previously registered
     */
    void unregister(ConfigurationObserver callback);

    /**
     * Returns server IP. Throws an exception if preference is missing or is empty.
     *
     * @throws ConfigurationException
     *             if preference is missing or empty.
     */
    String getServerIp() throws ConfigurationException;

    /**
     * Returns redundant server IP. Returns empty string if it isn't configured. Throws an exception if preference is missing.
     *
     * @throws ConfigurationException
     *             if preference is missing
     */
    String getRedundantServerIp() throws ConfigurationException;

    /**
     * Gets username of the user logged in to system.
     *
     * @throws ConfigurationException
     *             if preference is missing.
     */
    String getUserName() throws ConfigurationException;

    /**
     * Gets the location server port
     *
     * @throws ConfigurationException
     *             if preference is missing, empty or not a number.
     */
    int getLocationPort() throws ConfigurationException;

    /**
     * Gets the presence server port
     *
     * @throws ConfigurationException
     *             if preference is missing, empty or not a number.
     */
    int getPresencePort() throws ConfigurationException;


    /**
     * Gets whether TLS is enabled for connections
     *
     * @throws ConfigurationException
     *             if preference is missing or is empty.
     */
    boolean isTlsEnabled() throws ConfigurationException;

    /**
     * Gets parameters used for validating cert
     * @throws ConfigurationException
     *             if a preference is missing or the validation option is empty.
     */
    CertValidationData getCertValidationData() throws ConfigurationException;

    /**
     * @return configured domain name
     * @throws ConfigurationException
     *             if preference is missing or is empty.
     */
    String getDomainName() throws ConfigurationException;

    /**
     * Returns if the user is signed on
     * @return whether user is signed on.
     */
    boolean isUserSignedOn();
}
