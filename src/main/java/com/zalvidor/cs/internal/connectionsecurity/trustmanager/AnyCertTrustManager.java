package com.zalvidor.cs.internal.connectionsecurity.trustmanager;

import com.zalvidor.cs.internal.connectionsecurity.certificate.CertValidationData;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * TrustManager implementation evaluating trust for any certificate chain, trusted by device. Trusted
 * is a certificate, issued by any CA, locally-stored on device.
 *
 */
public final class AnyCertTrustManager extends AbstractCertTrustManager {

    /**
     * Constructor.
     *
     * @param certValidationData
     *            certificate validation data configured in application.
     */
    public AnyCertTrustManager(CertValidationData certValidationData) {
        super(certValidationData);
    }

    /**
     * Retrieves all trusted root certificates from device key store (AndroidCAStore).
     *
     * @return
     *         <code>X509Certificate</code>s list of all trusted root certificates.
     */
    @Override
    protected List<X509Certificate> retrieveTrustedCertificates() {
        return retrieveAllTrustedRootCertificates();
    }
}
