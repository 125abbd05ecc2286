package com.zalvidor.cs.internal.connectionsecurity.trustmanager;

import com.zalvidor.cs.internal.connectionsecurity.certificate.CertFingerprintUtils;
import com.zalvidor.cs.internal.connectionsecurity.certificate.CertValidationData;

import java.security.KeyStore;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract TrustManager with common logic for evaluating certificate trust.
 *
 */

abstract class AbstractCertTrustManager implements X509TrustManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractCertTrustManager.class);

    private static final String ANDROID_CA_STORE_NAME = "AndroidCAStore";
    private static final String LOG_FRAME = "==============================";

    private static final String HOSTNAME_PREFIX = "*.";

    protected CertValidationData certValidationData = null;

    /**
     * Constructor.
     *
     * @param certValidationData
     *            certificate validation data received from application.
     */
    public AbstractCertTrustManager(CertValidationData certValidationData) {
        this.certValidationData = certValidationData;
    }

    /**
     * Returns trusted certificates, specific for exact implementation of AbstractCertTrustManager.
     *
     * @return
     *         list of trusted certificates.
     */
    protected abstract List<X509Certificate> retrieveTrustedCertificates();

    /**
     * Client side certificate validation, not used.
     */
    @Override
    public void checkClientTrusted(final X509Certificate[] x509Certificates, final String authType)
        throws CertificateException {
        throw new CertificateException("Certificate validation on server side not supported.");
    }

    /**
     * Server side certificate validation.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType)
        throws CertificateException {
        logCertificateChain(x509Certificates);
        validateCertificate(x509Certificates);
    }

    /**
     * Returns empty array, as not used in implementation.
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[] {};
    }

    /**
     * Certificate validation method. Validates all certificates in chain, from bottom one (which is
     * exactly the one signed with specific server private key) to top one.
     *
     * @param certChain
     *            current chain of certificates sent by server.
     * @throws CertificateException
     *             exception thrown when any certificate in chain didn't pass validation.
     */
    protected void validateCertificate(X509Certificate[] certChain) throws CertificateException {
        LOGGER.debug("Validating server certificate...");

        if (certChain == null || certChain.length == 0) {
            throw new CertificateException(
                "Certificate validation failed. Certificate chain is null or empty.");
        }

        List<X509Certificate> trustedCertList = retrieveTrustedCertificates();
        if ((trustedCertList == null) || trustedCertList.isEmpty()) {
            throw new CertificateException(
                "Certificate validation failed. No trusted certificates.");
        } else {
            LOGGER.debug("Number of retrieved certificates: " + trustedCertList.size());
        }

        if (certValidationData.isHostnameValidationEnabled) {
            LOGGER.debug("Certificate hostname validation ON.");
            if (!isCertHostnameValid(certChain[0])) {
                throw new CertificateException(
                    "Certificate validation failed. Certificate hostname is invalid.");
            }
        } else {
            LOGGER.debug("Certificate hostname validation OFF.");
        }

        for (int i = 0; i < certChain.length; i++) {
            // check if not null
            if (certChain[i] == null) {
                throw new CertificateException(
                    "Certificate validation failed. Certificate" + " in chain is null.");
            }

            // check if not out of date
            if (!isCertUpToDate(certChain[i])) {
                throw new CertificateException(
                    "Certificate validation failed. Certificate is" + " out of date.");
            }

            // current cert is trusted, stop here
            if (isTheSameOrSignedByTrustedCert(certChain[i], trustedCertList)) {
                LOGGER.info(String.format("Certificate [%s] is trusted.", certChain[i]
                    .getSubjectDN().toString()));
                break;

                // current cert is not trusted, check next one
            } else if (i < certChain.length - 1) {
                if (!isCertChainValid(certChain[i], certChain[i + 1])
                    || (certChain[i + 1].getBasicConstraints() < 0)) {
                    throw new CertificateException(
                        "Certificate validation failed. Certificate chain is" + " invalid.");
                }

                // top cert is not trusted, stop here
            } else {
                throw new CertificateException(
                    "Certificate validation failed. Certificate is not trusted.");
            }
        }
    }

    /**
     * Retrieves all trusted root certificates from Android CA Store.
     *
     * @return
     *         list of trusted root certificates.
     */
    protected List<X509Certificate> retrieveAllTrustedRootCertificates() {
        LOGGER.debug("Retrieving all trusted root certificates from key store " + ANDROID_CA_STORE_NAME);
        List<X509Certificate> certificateList = new ArrayList<>();
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_CA_STORE_NAME);
            keyStore.load(null, null);
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
                if (certificate != null) {
                    certificateList.add(certificate);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Unable to load certificate list", e);
        }
        return certificateList;
    }

    /**
     * Determines if certificate is the same as or is signed by any trusted certificate.
     *
     * @param inCert
     *            certificate intended to be checked.
     * @param trustedCertList
     *            list of trusted certificates.
     * @return
     *         <code>true</code> if given certificate is the same as or is signed by one of trusted
     *         certificates, <code>false</code> otherwise.
     */
    private boolean isTheSameOrSignedByTrustedCert(final X509Certificate inCert,
        final List<X509Certificate> trustedCertList) {

        boolean isTheSameOrSignedByTrustedCert = false;

        for (X509Certificate trustedCert : trustedCertList) {
            // check only if ca root certificate and up to date
            if (isCaRootCertificate(trustedCert) && isCertUpToDate(trustedCert)
                && (isTheSameAsTrustedCert(inCert, trustedCert) || isSignedByTrustedCert(inCert,
                    trustedCert))) {
                isTheSameOrSignedByTrustedCert = true;
                break;
            }
        }

        return isTheSameOrSignedByTrustedCert;
    }

    /**
     * Determines if certificate is the same as any trusted certificate.
     *
     * @param inCert
     *            certificate intended to be checked.
     * @param trustedCert
     *            trusted certificate supposed to be the same as inCert.
     * @return
     *         <code>true</code> if given certificate is the same as any trusted certificate,
     *         <code>false</code> otherwise.
     */
    private boolean isTheSameAsTrustedCert(final X509Certificate inCert,
        final X509Certificate trustedCert) {
        // check if subjects are the same
        if (inCert.getSubjectDN().equals(trustedCert.getSubjectDN())) {
            try {
                String inCertFingerprint = CertFingerprintUtils.getFingerprint(inCert.getEncoded());
                String trustedCertFingerprint = CertFingerprintUtils.getFingerprint(trustedCert
                    .getEncoded());
                if (inCertFingerprint.equals(trustedCertFingerprint)) {
                    LOGGER.info(String.format("Certificate [%s] is the same as trusted certificate [%s].", inCert
                        .getSubjectDN().toString(), trustedCert.getSubjectDN().toString()));
                    return true;
                }
            } catch (CertificateEncodingException e) {
                LOGGER.debug("Unable to compare certificates fingerprints: " + e.getMessage());
            }
        }

        return false;
    }

    /**
     * Determines if certificate is signed by any trusted certificate.
     *
     * @param inCert
     *            certificate intended to be checked.
     * @param trustedCert
     *            trusted certificate supposed to have signed inCert.
     * @return
     *         <code>true</code> if given certificate is signed by any trusted certificate,
     *         <code>false</code> otherwise.
     */
    private boolean isSignedByTrustedCert(final X509Certificate inCert,
        final X509Certificate trustedCert) {
        try {
            // check if keys subjectDN and issuerDN are the same
            if (inCert.getIssuerDN().equals(trustedCert.getSubjectDN())) {
                inCert.verify(trustedCert.getPublicKey());
                LOGGER.info(String.format("Certificate [%s] is signed by trusted certificate [%s].", inCert
                    .getSubjectDN().toString(), trustedCert.getSubjectDN().toString()));
                return true;
            }
        } catch (Exception e) {
            LOGGER.debug("Certificate is not signed by trusted one: " + e.getMessage());
        }

        return false;
    }

    /**
     * Determines if certificate is in valid state.
     *
     * @param cert
     *            certificate intended to be checked.
     * @return
     *         <code>true</code> if certificate is in valid state, <code>false</code> otherwise.
     */
    private boolean isCertUpToDate(X509Certificate cert) {
        try {
            cert.checkValidity();
            return true;
        } catch (CertificateExpiredException e) {
            LOGGER.warn((String.format("Certificate [%s] is expired.", cert.getSubjectDN())));
        } catch (CertificateNotYetValidException e) {
            LOGGER.warn((String.format("Certificate [%s] is not yet valid.", cert.getSubjectDN())));
        }
        return false;
    }

    /**
     * Verifies chain between two certificates. {@code currCertInChain} certificate is verified to
     * be signed by {@code parentCertInChain} certificate.
     *
     * @param currCertInChain
     *            current certificate in certificates chain.
     * @param parentCertInChain
     *            parent exactly one level above {@code currCertInChain} certificate in chain.
     * @return
     *         <code>true</code> if current certificate is signed by parent certificate,
     *         <code>false</code> otherwise.
     */
    private boolean isCertChainValid(X509Certificate currCertInChain,
        X509Certificate parentCertInChain) {
        try {
            // check if keys subjectDN and issuerDN are the same
            if (currCertInChain.getIssuerDN().equals(parentCertInChain.getSubjectDN())) {
                currCertInChain.verify(parentCertInChain.getPublicKey());
                return true;
            }
        } catch (Exception e) {
            LOGGER.debug("Unable to verify certificate signature: " + e.getMessage());
        }

        LOGGER.error("Certificate chain is invalid.");
        return false;
    }

    /**
     * Compare hostname from certificate and hostname from configuration. Always use only the
     * server certificate (first in chain) to validate hostname.
     *
     * @param inCert
     *            server certificate in certificates chain.
     * @return
     *         <code>true</code> if hostname is valid, <code>false</code> if not.
     */
    private boolean isCertHostnameValid(X509Certificate inCert) {
        if ((inCert == null) || ((inCert.getSubjectDN() == null))) {
            LOGGER.error("Unable to validate certificate hostname. Certificate or SubjectDN is null.");
            return false;
        }
        if ((certValidationData == null) || (certValidationData.hostname == null)) {
            LOGGER.error("Unable to validate certificate hostname. Entire certificate validation data or hostname read from configuration is null.");
            return false;
        }

        String certHostname = extractHostnameFromSubjectDN(
            inCert.getSubjectX500Principal().getName(X500Principal.RFC2253));
        if (certHostname == null) {
            LOGGER.error("Unable to validate certificate hostname. Certificate hostname is null.");
            return false;
        } else {
            LOGGER.debug("Certificate hostname is: " + certHostname);
            LOGGER.debug("Expected certificate hostname is: " + certValidationData.hostname);
        }

        if (certValidationData.hostname.startsWith(HOSTNAME_PREFIX)) {
            String suffixPattern = certValidationData.hostname.substring(HOSTNAME_PREFIX.length() - 1);
            int labelLength = certHostname.length() - suffixPattern.length();
            return labelLength > 0
                && certHostname.regionMatches(true, labelLength, suffixPattern, 0,
                    suffixPattern.length())
                && certHostname.lastIndexOf('.', labelLength - 1) == -1;
        } else {
            return certHostname.equalsIgnoreCase(certValidationData.hostname);
        }
    }

    /**
     * Extracts hostname (CN) from certificate SubjectDN.
     *
     * @param subjectDN
     *            source subjectDN (RFC 2253 format) where to find hostname.
     * @return
     *         extracted hostname or null if not found.
     */
    private String extractHostnameFromSubjectDN(String subjectDN) {
        final String cnIdentifier = "CN=";
        StringBuilder attribute = new StringBuilder();
        for (int i = 0; i <= subjectDN.length(); i++) {
            char c = (i < subjectDN.length()) ? subjectDN.charAt(i) : ',';
            if ((c == '\\') && (i + 1 < subjectDN.length())) {
                attribute.append(subjectDN.charAt(++i));
            } else if ((c == ',') || (c == '+')) {
                if (attribute.toString().regionMatches(true, 0, cnIdentifier, 0,
                    cnIdentifier.length())) {
                    return attribute.substring(cnIdentifier.length());
                }
                attribute.setLength(0);
            } else {
                attribute.append(c);
            }
        }

        return null;
    }

    /**
     * Determines if certificate is root CA certificate (meaning is self signed).
     *
     * @param trustedCert
     *            certificate intended to be checked.
     * @return
     *         <code>true</code> if certificate is root CA certificate, <code>false</code>
     *         otherwise.
     */
    private boolean isCaRootCertificate(X509Certificate trustedCert) {
        // check if subject and issuer are the same
        boolean isRootCert = trustedCert.getSubjectDN().toString()
                .equals(trustedCert.getIssuerDN().toString());
        try {
            // verify signature
            trustedCert.verify(trustedCert.getPublicKey());
        } catch (Exception e) {
            // certificate is not root certificate
            isRootCert = false;
        }

        if (!isRootCert) {
            LOGGER.debug(String.format("Trusted certificate [%s] is not the CA root certificate.", trustedCert
                .getSubjectDN().toString()));
        }
        return isRootCert;
    }

    /**
     * Logs certificates chain. Logs from root (CA) certificate down to server certificate (index
     * 0).
     *
     * @param certChain
     *            current chain of certificates.
     */
    private synchronized void logCertificateChain(X509Certificate[] certChain) {
        if (certChain != null) {
            LOGGER.debug(LOG_FRAME);
            LOGGER.debug("      CERTIFICATE CHAIN:      ");
            LOGGER.debug(LOG_FRAME);
            for (int i = certChain.length - 1; i >= 0; i--) {
                if ((certChain[i] != null) && (certChain[i].getSubjectDN() != null)) {
                    LOGGER.debug(i + ". [" + certChain[i].getSubjectDN().getName() + "]");
                } else {
                    LOGGER.debug(i + ". [<unable to read certificate subject>]");
                }
            }
            LOGGER.debug(LOG_FRAME);
        }
    }
}
