package com.zalvidor.cs.internal.wirelesswatchers.model;

import java.security.spec.InvalidParameterSpecException;

/**
 * Base class for UNS data such as location and presence.
 * Holds the address field at the top level of UNS data hierarchy, along with some common methods.
 */
public abstract class UnsData
{
    // raw response JSON, kept for debugging purposes
    private final String rawJson;

    public StatusCode getStatusCode()
    {
        return statusCode;
    }

    /**
     * A null status counts as no error, as OK does.
     */
    public boolean isError()
    {
        return statusCode != StatusCode.OK && statusCode != null;
    }

    public enum StatusCode
    {
        OK,
        INVALID,
        REMOVED,
        JSON_NOT_CONSISTENT;

        public boolean isErrorStatus()
        {
            // The default branch treats any constant added later as an error until it is listed.
            switch ( this )
            {
                case OK: return false;
                case INVALID:
                case REMOVED:
                case JSON_NOT_CONSISTENT: return true;
                default: return true;
            }
        }
    };

    /**
     * Constant used to avoid "" usages and define empty value for each field of a request/response
     */
    protected static final String EMPTY_VALUE = "";

    public final String address;

    public final StatusCode statusCode;

    /**
     * Address is mandatory because equals and hashCode depend on it alone; statusCode and
     * rawResponse may be null.
     */
    protected UnsData( String address, StatusCode statusCode, String rawResponse ) throws InvalidParameterSpecException
    {
        if ( address == null || address.isEmpty() )
            throw new InvalidParameterSpecException( "Invalid use of UnsData.  Empty or missing mandatory >>address<< field. UnsData should always contain address field" );
        this.address = address;
        this.statusCode = statusCode;
        this.rawJson = rawResponse;
    }

    /**
     * Only the address is compared. Status and raw JSON are ignored, and instanceof lets different
     * UnsData subclasses with the same address be equal.
     */
    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) { return true; }
        if ( ! ( o instanceof UnsData ) ) { return false; }

        UnsData unsData = (UnsData) o;

        return address.equals( unsData.address );
    }

    @Override
    public int hashCode()
    {
        return address.hashCode();
    }

    /**
     * Returns for debug purposes a raw JSON.
     */
    public String getRawJson()
    {
        return rawJson;
    }

    @Override
    public String toString()
    {
        return String.format( "Address: %s, status: %s",address, statusCode );
    }
}
