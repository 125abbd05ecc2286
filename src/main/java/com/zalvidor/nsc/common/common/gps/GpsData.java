/*
 * Holds one position fix whose fields may each be absent, and renders it as text. The boxed fields
 * stay null until a constructor or setter fills them, and toString writes "null" for each missing
 * value. getGpsTime falls back to the current time when no fix time is held. Latitude and
 * longitude strings use a shared fixed-point format, and times are formatted as UTC by TimeInfo.
 */
package com.zalvidor.nsc.common.common.gps;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class GpsData {

    /**
     * The US symbol set makes the decimal separator a period whatever the default locale. The
     * pattern always gives six fraction digits, so 45.1234567 becomes "45.123457" and 7 becomes
     * "7.000000".
     */
    private static final DecimalFormat GPS_POSITION_FORMAT = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));

    private Double latitude = null;
    private Double longitude = null;
    private Float accuracy = null;
    private Double horizontalSpeed = null;
    private Integer horizontalDirection = null;
    /**
     * Fix time in milliseconds since the epoch, as TimeInfo passes it to java.util.Date.
     */
    private Long gpsTime = null;

    public GpsData() {
    }

    /**
     * Leaves speed and direction null.
     */
    public GpsData(Double latitude, Double longitude, Float accuracy, Long gpsTime) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.gpsTime = gpsTime;
    }

    public GpsData(Double latitude, Double longitude, Integer horizontalDirection, Double horizontalSpeed, Float accuracy, Long gpsTime) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.horizontalSpeed = horizontalSpeed;
        this.horizontalDirection = horizontalDirection;
        this.accuracy = accuracy;
        this.gpsTime = gpsTime;
    }

    public String toString() {
        String lat = null;
        String lon = null;
        String speed = null;
        String direction = null;

        if (latitude != null) {
            lat = latitude.toString();
        } else {
            lat = "null";
        }
        if (longitude != null) {
            lon = longitude.toString();
        } else {
            lon = "null";
        }
        if (horizontalSpeed != null) {
            speed = horizontalSpeed.toString();
        } else {
            speed = "null";
        }
        if (horizontalDirection != null) {
            direction = horizontalDirection.toString();
        } else {
            direction = "null";
        }

        return String.format("GPS data [latitude=%s, longitude=%s, speed=%s, direction=%s, accuracy=%s]", lat, lon, speed, direction,
                accuracy != null ? accuracy.toString() : "null");
    }
    public String getGpsTime(){

        // A fresh TimeInfo is built on each call. With a fix time it formats that instant; without
        // one it formats the moment of the call. Both come out as yyyy-MM-dd'T'HH:mm:ss followed
        // by a literal Z.
        return gpsTime!= null ? new TimeInfo().getFormattedUTCTime(gpsTime) : new TimeInfo().getFormattedUTCTime() ;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Integer getHorizontalDirection() {
        return horizontalDirection;
    }

    public Double getHorizontalSpeed() {
        return horizontalSpeed;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Returns the formatted latitude string
     *
     * @return a string for display with a format of 0.000000
     */
    public String getLatitudeString() {
        // Uses the shared six-decimal format with a period separator.
        return GPS_POSITION_FORMAT.format(latitude);
    }

    /**
     * Returns the formatted longitude string
     *
     * @return a string for display with a format of 0.000000
     */
    public String getLongitudeString() {
        return GPS_POSITION_FORMAT.format(longitude);
    }

}
