package com.zalvidor.cs.internal.connectionsecurity.certificate;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for calculating hash/fingerprint from given certificate.
 *
 */
public class CertFingerprintUtils {
    public static final String SHA1_ALGORITHM = "SHA-1";
    private static final Logger LOGGER = LoggerFactory.getLogger(CertFingerprintUtils.class);

    private CertFingerprintUtils() {
    }

    /**
     * Generate certificate SHA1 digest hash, from byte array of DER encoded certificate.
     *
     * @param data
     *            DER encoded certificate.
     * @return
     *         generated certificate SHA1 digest hash.
     **/
    public static String getFingerprint(final byte[] data) {
        return getHashText(data, SHA1_ALGORITHM);
    }

    /**
     * Takes the input data and hash type and returns hex hash string for the given data.
     *
     * @param data
     *            data to hash.
     * @param hashAlgorithm
     *            name of the digest algorithm.
     * @return
     *         the hex string of the input data hashed by the given algorithm, empty if the
     *         algorithm is not available.
     */
    private static String getHashText(final byte[] data, final String hashAlgorithm) {
        StringBuilder hexStrHash = new StringBuilder();
        MessageDigest digestProvider;
        try {
            digestProvider = MessageDigest.getInstance(hashAlgorithm);
            digestProvider.update(data);
            byte[] byteHash = digestProvider.digest();
            for (int i = 0; i < byteHash.length; i++) {
                String byteHexstr = Integer.toHexString(0xFF & byteHash[i]);
                if (byteHexstr.length() % 2 != 0) {
                    byteHexstr = "0" + byteHexstr;
                }

                hexStrHash.append(byteHexstr);
            }
        } catch (NoSuchAlgorithmException ex) {
            LOGGER.error("Exception ocurred while calculating MD5 digest hash", ex);
        }
        return hexStrHash.toString();
    }
}
