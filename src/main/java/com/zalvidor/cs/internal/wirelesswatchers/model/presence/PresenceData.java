/*
 * Immutable presence result for one presentity: person, device and service element lists on top of
 * the user id, status code and raw JSON passed to UnsData. The nested Builder collects values, and
 * build chooses one of three outcomes. An error status keeps its code but drops all lists. A
 * complete set of values is marked OK. Anything else is marked JSON_NOT_CONSISTENT with empty
 * lists. The builder's lists start as the parsers' empty-list constants, so a list is null only
 * after a setter is called with null.
 */
package com.zalvidor.cs.internal.wirelesswatchers.model.presence;

import com.zalvidor.cs.internal.wirelesswatchers.model.UnsData;
import com.zalvidor.cs.internal.ww.parser.presence.DeviceElementParser;
import com.zalvidor.cs.internal.ww.parser.presence.PersonElementParser;
import com.zalvidor.cs.internal.ww.parser.presence.ServiceElementParser;

import java.security.spec.InvalidParameterSpecException;
import java.util.List;

public final class PresenceData extends UnsData {

    private final List<PersonElement> persons;
    private final List<DeviceElement> devices;
    private final List<ServiceElement> services;

    private PresenceData(String presentityUserId, StatusCode message,
                         List<PersonElement> persons, List<DeviceElement> devices, List<ServiceElement> services, String rawJson)
            throws InvalidParameterSpecException {
        // The checked InvalidParameterSpecException declared here passes up through build to its
        // callers.
        super(presentityUserId, message, rawJson);
        this.services = services;
        this.persons = persons;
        this.devices = devices;
    }

    public static PresenceData.Builder getBuilder() {
        return new PresenceData.Builder();
    }

    public List<PersonElement> getPersons(){
        return persons;
    }

    public List<DeviceElement> getDevices(){
        return devices;
    }

    public List<ServiceElement> getServices(){
        return services;
    }

    public String getPresentityUserId(){
        return address;
    }

    public static class Builder {

        private String presentityUserId = "";
        /**
         * Null means no status was set, and build then picks OK or JSON_NOT_CONSISTENT from the
         * other fields alone.
         */
        private StatusCode statusCode = null;
        private String rawJson = "";
        private List<PersonElement> persons = PersonElementParser.EMPTY_PERSON_LIST;
        private List<DeviceElement> devices = DeviceElementParser.EMPTY_DEVICE_LIST;
        private List<ServiceElement> services = ServiceElementParser.EMPTY_SERVICE_LIST;

        public Builder setStatusCode(StatusCode statusCode){
            this.statusCode = statusCode;
            return this;
        }

        public Builder setPresentityUserId(String presentityUserId){
            this.presentityUserId = presentityUserId;
            return this;
        }

        public Builder setPersons(List<PersonElement> personElements){
            this.persons = personElements;
            return this;
        }

        public Builder setDevices(List<DeviceElement> deviceElements){
            this.devices = deviceElements;
            return this;
        }

        public Builder setServices(List<ServiceElement> serviceElements){
            this.services = serviceElements;
            return this;
        }

        public Builder setRawJson(String rawJson){
            this.rawJson = rawJson;
            return this;
        }

        /**
         * The error check runs first, so an error status discards data that is otherwise complete.
         * For example, an error status with two persons set gives a result carrying the error code
         * and no persons. A non-error status set by the caller is never kept, because it is
         * replaced by OK or JSON_NOT_CONSISTENT.
         */
        public PresenceData build() throws InvalidParameterSpecException {
            if (isError()) {
                return new PresenceData(presentityUserId, statusCode, PersonElementParser.EMPTY_PERSON_LIST, DeviceElementParser.EMPTY_DEVICE_LIST, ServiceElementParser.EMPTY_SERVICE_LIST, rawJson);
            } else if(isCorrect()) {
                return new PresenceData(presentityUserId, StatusCode.OK, persons, devices, services, rawJson);
            } else {
                return new PresenceData(presentityUserId, StatusCode.JSON_NOT_CONSISTENT, PersonElementParser.EMPTY_PERSON_LIST, DeviceElementParser.EMPTY_DEVICE_LIST, ServiceElementParser.EMPTY_SERVICE_LIST, rawJson);
            }
        }

        private boolean isCorrect() {
            // The user id must be non-null and non-empty, and all three lists must be non-null;
            // empty lists pass. For example, an empty user id with valid lists fails this check
            // and the result is JSON_NOT_CONSISTENT.
            return presentityUserId != null && !presentityUserId.isEmpty()
                    && !isNull(persons)
                    && !isNull(devices)
                    && !isNull(services);
        }

        private boolean isError() {
            return statusCode != null && statusCode.isErrorStatus();
        }

        private boolean isNull(List list){
            return list == null;
        }
    }
}
