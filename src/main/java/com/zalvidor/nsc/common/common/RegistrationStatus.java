package com.zalvidor.nsc.common.common;

/**
 * Registration Status information class. This class contains constants and methods related to registration state.
 *
 */
public class RegistrationStatus {

    /**
     * Enum representing the registration states.
     */
    public enum REGISTRAR_STATE {
        /** Registrar server is in error state */
        ERROR_STATE((byte) 0),
        /** User is registered on Registrar server */
        REGISTERED_STATE((byte) 1),
        /** User registration on the Registrar server is in progress */
        REGISTERING_STATE((byte) 2);

        private byte state;

        private REGISTRAR_STATE(byte state) {
            this.state = state;
        }

        /**
         * Uses the declaration position, which matches the byte values 0..2 only while this order
         * is kept. Values above 2 give null.
         */
        public static REGISTRAR_STATE getState(byte val) {
            if (val <= REGISTRAR_STATE.values().length - 1)
                return REGISTRAR_STATE.values()[val];

            return null;
        }

        public byte getByteValue() {
            return this.state;
        }
    }

    /**
     * There are no defaults: both fields hold exactly what the constructor or setState received.
     */
    private REGISTRAR_STATE stateCode;
    private String stateDescription;

    public RegistrationStatus(REGISTRAR_STATE stateCode, String stateDescription) {
        this.stateCode = stateCode;
        this.stateDescription = stateDescription;
    }

    public void setState(REGISTRAR_STATE stateCode, String stateDescription) {
        this.stateCode = stateCode;
        this.stateDescription = stateDescription;
    }

    public REGISTRAR_STATE getStateCode() {
        return stateCode;
    }

    public String getStateDescription() {
        return stateDescription;
    }

    @Override
    public String toString() {
        // Example output: "State: REGISTERED_STATE(1), <description>". A null stateCode throws
        // here.
        return String.format("State: %s(%d), %s", stateCode, stateCode.getByteValue(), stateDescription);
    }

}
