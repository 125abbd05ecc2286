/*
 * Builds the websocket URI for one registration. The scheme is wss when the configuration enables
 * TLS and ws otherwise. The host is whatever addressChanged last stored, and the port and path
 * template come from the subclass. The template's two slots receive the organization and then the
 * full registration id.
 */
package com.zalvidor.cs.internal.ww.connection;

import com.zalvidor.cs.internal.wirelesswatchers.model.Registration;
import com.zalvidor.cs.internal.ww.configuration.ConfigurationException;
import com.zalvidor.cs.internal.ww.configuration.ConfigurationProvider;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;

/**
 * Base class for Url creation. Provides common method for joining server paths
 * and obtaining port.
 */
public abstract class UnsUriBuilder implements GeoRedAddressChangedCallback
{
    static final String SCHEME = "wss";
    static final String SCHEME_UNSECURE = "ws";
    private static final String ORGANISATION_SEPARATOR = "@";

    /**
     * Stays empty until addressChanged is first called, so a URI built before then carries an
     * empty host.
     */
    private String host = ""; 
    
    public URI getUri(
             Registration registration,
             ConfigurationProvider configurationProvider )
        throws URISyntaxException, ConfigurationException
    {
        if ( registration != null )
        {
            String organization = getOrganization( registration.id, configurationProvider );
            // For id "u1@org1" the location template gives "/unsapi/location/1/org1/u1@org1"; the
            // id keeps its "@" part.
            String path = String.format( getPathTemplate(), organization, registration.id );

            String scheme = configurationProvider.isTlsEnabled() ?
                SCHEME :
                SCHEME_UNSECURE;

            return new URIBuilder()
                .setScheme(scheme)
                .setHost(getHost())
                .setPort( getPort( configurationProvider ) )
                .setPath( path )
                .build();
        }
        else
        {
            // A null registration is reported as a URISyntaxException with an empty input string.
            throw new URISyntaxException( "", "No registrations found." );
        }
    }
    
    /** Gets current Host. */
    public String getHost()
    {
    	return host;
    }

    private String getOrganization( String registrationId, ConfigurationProvider configurationProvider )
        throws ConfigurationException
    {
        // Takes the text between the first and second "@"; ids without "@" fall back to the
        // configured domain name.
        return registrationId.contains( ORGANISATION_SEPARATOR ) ?
            registrationId.split( ORGANISATION_SEPARATOR )[ 1 ] :
            configurationProvider.getDomainName();
    }

    protected abstract int getPort( ConfigurationProvider configurationProvider ) throws ConfigurationException;

    protected abstract String getPathTemplate();
    
    @Override
    public void addressChanged(String newAddress) 
    {
    	host = newAddress;
    }
   
}
