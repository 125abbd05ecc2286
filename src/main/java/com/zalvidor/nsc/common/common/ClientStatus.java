package com.zalvidor.nsc.common.common;

import com.zalvidor.nsc.common.common.utils.NSCStrings;

/**
 * General Status information class. This class contains constants and methods related to service state.
 */
public class ClientStatus {

    /**
     * Enum representing the states of service.
     */
    public enum STATE {
        /** Service connected */
        SERVICE_CONNECTED((byte) 0),
        /** Service not connected */
        SERVICE_NOT_CONNECTED((byte) 1),
        /** Service in error state. More detailed description present in service status */
        SERVICE_ERROR((byte) 2),
        /** Service in pending state. */
        SERVICE_PENDING((byte) 3);

        private byte stateVal;

        private STATE(byte state) {
            this.stateVal = state;
        }

        /**
         * Looks up by declaration position, not by stateVal. It matches getByteValue only while
         * the constants stay declared in value order 0..3. Values above 3 give null.
         */
        public static STATE getState(byte val) {
            if (val <= STATE.values().length - 1)
                return STATE.values()[val];

            return null;
        }

        public byte getByteValue() {
            return this.stateVal;
        }
    }

    /**
     * Both fields are overwritten by the constructor arguments.
     */
    private STATE stateCode = STATE.SERVICE_NOT_CONNECTED;
    private String stateDescription = NSCStrings.service_not_connected.toString();

    public ClientStatus(STATE stateCode, String stateDescription) {
        this.stateCode = stateCode;
        this.stateDescription = stateDescription;
    }

    public void setState(STATE stateCode, String stateDescription) {
        this.stateCode = stateCode;
        this.stateDescription = stateDescription;
    }

    public STATE getStateCode() {
        return stateCode;
    }

    public String getStateDescription() {
        return stateDescription;
    }

    @Override
    public String toString() {
        // Example output: "State: SERVICE_ERROR(2), <description>". A null stateCode throws here.
        return String.format("State: %s(%d), %s", stateCode, stateCode.getByteValue(), stateDescription);
    }

}
