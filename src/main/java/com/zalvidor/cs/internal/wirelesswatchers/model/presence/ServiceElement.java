/*
 * Value object for one service entry of presence data: an id, a version, an availability, a
 * millisecond timestamp, a map of extended attributes, a contact, the ids of linked devices and a
 * ServiceUserElement. The nested Builder gathers the values through chainable setters, and build
 * passes them to the private constructor, which stores the map and list as given. The accessors
 * for the map and the device ids turn an unset value into null or an empty list, so callers need
 * not check the fields themselves.
 */
package com.zalvidor.cs.internal.wirelesswatchers.model.presence;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ServiceElement {

    private final String serviceId;
    private final String version;
    private final String serviceAvailability;
    private final long timestamp;
    /**
     * Read only key by key through getExtendedAttributeValue, because no getter returns the whole
     * map.
     */
    private final Map<String, String> extendedAttributes;
    private final String contact;
    private final List<String> devicesIds;
    private final ServiceUserElement user;

    private ServiceElement(String serviceId, String version, String serviceAvailability, long timestamp, Map<String, String> extendedAttributes, String contact, List<String> devicesIds, ServiceUserElement user) {
        this.serviceId = serviceId;
        this.version = version;
        this.serviceAvailability = serviceAvailability;
        this.timestamp = timestamp;
        this.extendedAttributes = extendedAttributes;
        this.contact = contact;
        this.devicesIds = devicesIds;
        this.user = user;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public ServiceUserElement getUser() {
        return user;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getVersion() {
        return version;
    }

    public String getServiceAvailability() {
        return serviceAvailability;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns null both when no map was set and when the key is absent, so callers cannot tell
     * these cases apart. How a null key behaves depends on the map given to the builder.
     */
    public String getExtendedAttributeValue(String extendedAttributeKey) {
        return extendedAttributes != null ? extendedAttributes.get(extendedAttributeKey) : null;
    }

    public List<String> getDevicesIds() {
        // When no list was set, a new empty list is made on each call, so adding to it does not
        // change the element.
        return devicesIds != null ? devicesIds : new ArrayList<String>();
    }

    public String getContact() {
        return contact;
    }

    @Override
    public String toString() {
        String string = "Service";
        string += " [serviceId=" + serviceId;
        string += ", version=" + version;
        string += ", serviceAvailability=" + serviceAvailability;
        string += ", timestamp=" + new Date(timestamp).toString();
        string += ", contact=" + contact;
        string += ", user=" + user;
        string += ", devices=" + devicesIds;
        // The raw fields are printed here, so an unset map or device list shows as null, unlike in
        // the accessors.
        string += ", extendedAttributes=" + extendedAttributes;
        string += "]";
        return string;
    }

    public static class Builder {

        /**
         * The first four builder fields start as empty strings and zero, so an element built
         * without those setters has a non-null id, version and availability. The other four fields
         * start as null.
         */
        protected String serviceId = "";
        protected String version = "";
        protected String serviceAvailability = "";
        protected long timestamp = 0;
        private Map<String, String> serviceExtendedAttributes;
        private String contact;
        private List<String> serviceDevicesIds;
        private ServiceUserElement user;

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setServiceAvailability(String serviceAvailability) {
            this.serviceAvailability = serviceAvailability;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder setServiceExtendedAttributes(Map<String, String> extendedAttributes) {
            this.serviceExtendedAttributes = extendedAttributes;
            return this;
        }

        public Builder setServiceUser(ServiceUserElement user) {
            this.user = user;
            return this;
        }

        public Builder setServiceDevicesIds(List<String> devicesIds) {
            this.serviceDevicesIds = devicesIds;
            return this;
        }

        public Builder setContact(String contact) {
            this.contact = contact;
            return this;
        }

        /**
         * Nothing is checked here, so any mix of set and unset fields builds.
         */
        public ServiceElement build() {
            return new ServiceElement(serviceId, version, serviceAvailability, timestamp, serviceExtendedAttributes, contact, serviceDevicesIds, user);
        }
    }
}
