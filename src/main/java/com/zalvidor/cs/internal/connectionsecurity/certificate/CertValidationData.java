package com.zalvidor.cs.internal.connectionsecurity.certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores data which is used during validation of certificates.
 *
 */
public final class CertValidationData {

    private static final Logger LOGGER = LoggerFactory.getLogger(CertValidationData.class);

    public final CertValidationOption certValidationOption;
    public final String fingerprint;
    public final boolean isHostnameValidationEnabled;
    public final String hostname;

    /**
     * Constructor.
     *
     * @param certValidationOption
     *            mandatory field specifying required certificate validation option.
     * @param fingerprint
     *            optional field specifying fingerprint for specific certificate trust.
     * @param hostname
     *            optional field specifying certificate hostname, when hostname validation enabled
     */
    public CertValidationData(final String certValidationOption, final String fingerprint,
        String hostname) {
        this(certValidationOption, fingerprint, true, hostname);
    }

    /**
     * Constructor.
     *
     * @param certValidationOption
     *            mandatory field specifying required certificate validation option.
     * @param fingerprint
     *            optional field specifying fingerprint for specific certificate trust.
     * @param isHostnameValidationEnabled
     *            optional field that indicates if certificate trust evaluation needs to include
     *            hostname check.
     * @param hostname
     *            optional field specifying certificate hostname, when hostname validation enabled.
     */
    public CertValidationData(String certValidationOption, final String fingerprint,
        final boolean isHostnameValidationEnabled, String hostname) {
        LOGGER.debug(String.format(
            "Loaded certificate validation data: validation option=%s, fingerprint=%s,"
                + " isHostnameValidationEnabled=%s, hostname=%s.",
            certValidationOption, fingerprint, isHostnameValidationEnabled, hostname));

        this.certValidationOption = CertValidationOption.valueOfStr(certValidationOption);
        this.fingerprint = fingerprint;
        this.isHostnameValidationEnabled = isHostnameValidationEnabled;
        this.hostname = hostname;
    }

}
