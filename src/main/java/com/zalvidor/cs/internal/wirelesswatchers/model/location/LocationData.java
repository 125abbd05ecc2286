/*
 * Immutable location record produced through its Builder. The builder collects coordinates,
 * accuracy and timestamp, plus optional altitude, speed, direction and emergency values, and build
 * then picks one of two private constructors. A complete fix goes to the constructor that fixes
 * the status at OK. Otherwise, an error status code yields a record whose data fields all hold the
 * not-defined sentinels. The address check in UnsData applies on both paths.
 */
package com.zalvidor.cs.internal.wirelesswatchers.model.location;

import com.zalvidor.cs.internal.wirelesswatchers.model.UnsData;

import java.security.spec.InvalidParameterSpecException;

public final class LocationData extends UnsData
{
    /**
     * Sentinels for unset fields: timestamps use Long.MIN_VALUE, doubles use NaN and ints use
     * Integer.MIN_VALUE. Test doubles with Double.isNaN, since NaN never equals itself.
     */
    public final static long TIMESTAMP_NOT_DEFINED = Long.MIN_VALUE;
    public final static double DOUBLE_NOT_DEFINED = Double.NaN;
    public final static int INTEGER_NOT_DEFINED = Integer.MIN_VALUE;

    public final double longitude;
    public final double latitude;
    public final double altitude;
    public final double accuracy;
    public final long timestamp;
    public final double speed;
    public final int direction;
    public final int emergency;

    /**
     * Constructor creates an object of LocationData with all data fields set to undefined values.
     * This constructor is only used for creating an object for UNS response with an error status code.
     *
     */
    private LocationData( String address, StatusCode statusCode, String rawResponse ) throws InvalidParameterSpecException
    {
        // UnsData rejects a null or empty address with InvalidParameterSpecException, so even
        // error records need an address.
        super( address,statusCode, rawResponse );
        longitude = DOUBLE_NOT_DEFINED;
        latitude = DOUBLE_NOT_DEFINED;
        altitude = DOUBLE_NOT_DEFINED;
        accuracy = DOUBLE_NOT_DEFINED;
        speed = DOUBLE_NOT_DEFINED;
        direction = INTEGER_NOT_DEFINED;
        emergency = INTEGER_NOT_DEFINED;
        timestamp = TIMESTAMP_NOT_DEFINED;
    }

    private LocationData( String address,
            double longitude,
            double latitude,
            double altitude,
            double accuracy,
            double speed,
            int direction,
            int emergency,
            long timestamp, String rawResponse ) throws InvalidParameterSpecException
    {
        // Status is fixed to OK here, so any error code set on the Builder is dropped when the
        // data is complete.
        super( address,StatusCode.OK,rawResponse );
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.speed = speed;
        this.direction = direction;
        this.emergency = emergency;
        this.timestamp = timestamp;
    }


    /**
     * Every setter returns the builder for chaining, and fields that are never set keep the
     * not-defined sentinels.
     */
    public static class Builder
    {
        private double longitude = DOUBLE_NOT_DEFINED;
        private double latitude = DOUBLE_NOT_DEFINED;
        private double altitude = DOUBLE_NOT_DEFINED;
        private double accuracy = DOUBLE_NOT_DEFINED;
        private String address;
        /**
         * Left null unless setErrorCode is called; isError treats null as no error.
         */
        private UnsData.StatusCode statusCode;
        private long timestamp = TIMESTAMP_NOT_DEFINED;
        private String rawJson = UnsData.EMPTY_VALUE;
        private double speed = DOUBLE_NOT_DEFINED;
        private int direction = INTEGER_NOT_DEFINED;
        private int emergency = INTEGER_NOT_DEFINED;

        public Builder() {}

        public Builder setErrorCode( StatusCode errorCode )
        {
            statusCode = errorCode;
            return this;
        }

        public Builder setAddress( String address )
        {
            this.address = address;
            return this;
        }

        public Builder setLatitude( double value )
        {
            latitude = value;
            return this;
        }

        public Builder setAltitude( double value )
        {
            altitude = value;
            return this;
        }

        public Builder setAccuracy( double value )
        {
            accuracy = value;
            return this;
        }

        public Builder setTimestamp( long value )
        {
            timestamp = value;
            return this;
        }

        public Builder setLongitude( double value )
        {
            longitude = value;
            return this;
        }

        public Builder setSpeed( double value )
        {
            speed = value;
            return this;
        }

        public Builder setDirection( int value )
        {
            direction = value;
            return this;
        }

        public Builder setEmergency( int value )
        {
            emergency = value;
            return this;
        }

        /**
         * Sets a raw JSON of the incoming UNS response for debug purposes.
         */
        public Builder setRawJson( String rawResponse )
        {
            rawJson = rawResponse;
            return this;
        }

        /**
         * Completeness wins over status. With latitude, longitude, accuracy and timestamp all set
         * and setErrorCode(INVALID), build still returns an OK record. With a missing timestamp
         * and INVALID, it returns an error record. With a missing timestamp and no code or OK, it
         * throws IllegalStateException.
         */
        public LocationData build() throws InvalidParameterSpecException
        {
            if ( isCorrect() )
            {
                return new LocationData(
                        address, longitude,
                        latitude, altitude,
                        accuracy, speed,
                        direction, emergency,
                        timestamp, rawJson );
            }
            else if ( isError() )
            {
                return new LocationData( address, statusCode, rawJson );
            }
            else
                throw new IllegalStateException( "Location data field not filled correctly" );
        }

        private boolean isError()
        {
            // Both OK and null return false, so an error record needs an explicit non-OK code such
            // as REMOVED.
            return statusCode != null && statusCode.isErrorStatus();
        }

        private boolean isCorrect()
        {
            // Altitude, speed, direction and emergency are optional; only longitude, latitude,
            // accuracy and timestamp must be set, and an explicitly passed NaN counts as unset.
            return !( Double.isNaN( longitude ) || Double.isNaN( latitude ) || Double.isNaN( accuracy ) || timestamp == TIMESTAMP_NOT_DEFINED );
        }
    }

}
