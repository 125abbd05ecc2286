package com.zalvidor.cs.internal.connectionsecurity.certificate;

/**
 * Defines possible values for server certificate validation option.
 *
 */
public enum CertValidationOption {
    /**
     * No certificate validation. Encrypted connections with any certificate allowed. Default value.
     */
    NO_CERT_VALIDATION(0),

    /**
     * Specific certificate trust validation. Only encrypted connections with certificate matching
     * the one specified by certificate hash (fingerprint) allowed.
     */
    SPECIFIC_CERT_VALIDATION(1),

    /**
     * Any trusted certificate validation. Only encrypted connections with trusted certificate
     * allowed.
     */
    ANY_CERT_VALIDATION(2);

    private int validationOption;

    private CertValidationOption(int validationOption) {
        this.validationOption = validationOption;
    }

    /**
     * Method for converting String value of certificate validation option.
     *
     * @param strValue
     *            certificate validation option string value.
     * @return
     *         converted certificate validation option, or null if the value is not a number.
     */
    public static CertValidationOption valueOfStr(final String strValue) {
        CertValidationOption option = null;
        try {
            Integer intValue = Integer.parseInt(strValue);
            option = intValue == SPECIFIC_CERT_VALIDATION.getInt() ? SPECIFIC_CERT_VALIDATION
                : intValue == ANY_CERT_VALIDATION.getInt() ? ANY_CERT_VALIDATION
                    : NO_CERT_VALIDATION;
        } catch (NumberFormatException e) {
            // not a number, option stays null
        }
        return option;
    }

    /**
     * Get int value of this certificate validation option.
     *
     * @return
     *         int value of this certificate validation option.
     */
    public int getInt() {
        return validationOption;
    }
}
