/*
 * Supplies the trusted-certificate list for the shared chain validation in
 * AbstractCertTrustManager, narrowing it to the one device root certificate whose SHA-1
 * fingerprint equals the configured fingerprint. retrieveTrustedCertificates calls
 * retrieveSpecificTrustedCert, which scans retrieveAllTrustedRootCertificates and compares hex
 * fingerprints from CertFingerprintUtils. When nothing matches or the validation data is null, the
 * list is empty, and validateCertificate then rejects the chain with a CertificateException.
 */
package com.zalvidor.cs.internal.connectionsecurity.trustmanager;

import com.zalvidor.cs.internal.connectionsecurity.certificate.CertFingerprintUtils;
import com.zalvidor.cs.internal.connectionsecurity.certificate.CertValidationData;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TrustManager implementation evaluating trust against one specific certificate: the root
 * certificate stored on device whose fingerprint matches the configured one.
 *
 */
final class SpecificCertTrustManager extends AbstractCertTrustManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpecificCertTrustManager.class);

    /**
     *
     * @param certValidationData
     *            certificate validation data configured in application.
     */
    public SpecificCertTrustManager(CertValidationData certValidationData) {
        super(certValidationData);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.zalvidor.cs.internal.connectionsecurity.trustmanager.AbstractCertTrustManager
     * #retrieveTrustedCertificates()
     */
    @Override
    protected List<X509Certificate> retrieveTrustedCertificates() {
        // A fresh list on each call; validateCertificate calls this for every server check, so the
        // device store is scanned again each time.
        List<X509Certificate> specificTrustedCertList = new ArrayList<>();
        X509Certificate specificTrustedCert = retrieveSpecificTrustedCert();
        if (specificTrustedCert != null) {
            LOGGER.debug("Specific trusted certificate is: " + specificTrustedCert.getSubjectDN().getName());
            specificTrustedCertList.add(specificTrustedCert);
        }
        return specificTrustedCertList;
    }

    /**
     * Retrieve specific trusted certificate.
     *
     * @return specific trusted certificate (if stored on device), null otherwise.
     */
    private X509Certificate retrieveSpecificTrustedCert() {
        // Null validation data only logs a warning and yields null, which leaves the returned list
        // empty.
        if (certValidationData != null) {
            String configCertFingerprint = certValidationData.fingerprint;
            List<X509Certificate> trustedRootCerts = retrieveAllTrustedRootCertificates();
            for (X509Certificate certificate : trustedRootCerts) {
                try {
                    String fingerprint = CertFingerprintUtils.getFingerprint(certificate.getEncoded());
                    // The match is case-sensitive against lowercase hex with no separators, each
                    // byte padded to two digits (byte 0x0A gives "0a"), so the configured
                    // fingerprint must use that form; the first match wins.
                    if (configCertFingerprint.equals(fingerprint)) {
                        return certificate;
                    }
                } catch (CertificateEncodingException e) {
                    // A certificate that fails to encode is skipped, and the scan goes on with the
                    // rest.
                    LOGGER.debug("Unable to calculate certificate fingerprint: " + e.getMessage());
                }
            }
        } else {
            LOGGER.warn("Certificate validation data read from configuration is null.");
        }
        return null;
    }

}
