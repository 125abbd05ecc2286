/*
 * Immutable value object holding one device entry of presence data: an identifier, a class string,
 * a millisecond timestamp and a display name. Instances come only from the nested Builder, whose
 * setters each return the builder so calls can be chained before build passes the four values to
 * the private constructor. Builder fields that are never set stay null, or zero for the timestamp.
 */
package com.zalvidor.cs.internal.wirelesswatchers.model.presence;

import java.util.Date;

public class DeviceElement {

    private final long timestamp;
    private final String deviceId;
    private final String clazz;
    private final String displayName;

    private DeviceElement(String deviceId, String clazz, long timestamp, String displayName) {
        this.deviceId = deviceId;
        this.clazz = clazz;
        this.timestamp = timestamp;
        this.displayName = displayName;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceClass() {
        return clazz;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        String string = "Device";
        // The timestamp is read as milliseconds since the epoch, so an unset timestamp of zero
        // prints as the start of the epoch in the local time zone.
        string += " [timestamp=" + new Date(timestamp).toString();
        string += ", deviceId=" + deviceId;
        string += ", class=" + clazz;
        string += ", displayName=" + displayName;
        string += "]";
        return string;
    }

    public static class Builder {
        private String deviceId;
        private String clazz;
        private long timestamp;
        private String displayName;

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setClass(String clazz) {
            this.clazz = clazz;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        /**
         * build can be called more than once, and each call makes a new element from the builder's
         * current values.
         */
        public DeviceElement build() {
            return new DeviceElement(deviceId, clazz, timestamp, displayName);
        }
    }
}
