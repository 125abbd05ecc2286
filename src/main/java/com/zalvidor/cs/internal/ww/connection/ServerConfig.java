package com.zalvidor.cs.internal.ww.connection;

/**
 * Class which describes web socket configuration.
 * Holds the primary and redundant server addresses.
 */
public class ServerConfig
{
    /**
     * Both values are empty strings, not null, when ConnectionMaintainer could not read the
     * configuration.
     */
    public final String primary;
    public final String redundant;

    public ServerConfig(String primary, String redundant)
    {
        this.primary = primary;
        this.redundant = redundant;
    }
}
