/*
 * Computes SHA-1 digests, either of a file's contents or of a string's bytes, and renders them as
 * lowercase hex text. Both fingerprint methods turn algorithm-lookup and read failures into the
 * checked ShaFingerprintException, and both use shaByteArrayToString for the formatting.
 */
package com.zalvidor.messaging.msgcommon;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public class SHAHelper {
    public static String getSha1Fingerprint(String pathToFile) throws ShaFingerprintException {
        MessageDigest messageDigest;
        int count;
        try {
            messageDigest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            throw new ShaFingerprintException(e);
        }
        // The file is read in 2048-byte chunks, and try-with-resources closes the stream even when
        // a read throws.
        try (InputStream bis = new BufferedInputStream(new FileInputStream(pathToFile))) {
            byte[] buffer = new byte[2048];
            while (true) {
                count = bis.read(buffer);
                // read returns -1 at end of stream, which ends the loop.
                if (count <= 0) {
                    break;
                }
                messageDigest.update(buffer, 0, count);
            }
        } catch (IOException e2) {
            throw new ShaFingerprintException(e2);
        }
        return shaByteArrayToString(messageDigest.digest());
    }

    public static String shaByteArrayToString(byte[] sha) {
        try (Formatter formatter = new Formatter()) {
            for (byte b : sha) {
                // "%02x" pads each byte to two digits, and a negative byte such as -1 prints as
                // "ff", so a 20-byte SHA-1 digest yields 40 characters.
                formatter.format("%02x", Byte.valueOf(b));
            }
            return formatter.toString();
        }
    }

    public static String getSha1FingerprintFromString(String content) throws ShaFingerprintException {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that setting.
            return shaByteArrayToString(messageDigest.digest(content.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            throw new ShaFingerprintException(e);
        }
    }

    public static class ShaFingerprintException extends Exception {
        public ShaFingerprintException(Exception parent) {
            super(parent);
        }
    }
}
