/*
 * Gives the project Base64 conversion, AES string encryption and decryption, buffer wiping and hex
 * MD5/SHA-1 digests. The constructor derives one AES key and one IV from the device's secure
 * Android id and initializes an encrypting and a decrypting cipher that every later encrypt and
 * decrypt call reuses, so data encrypted here decrypts only where the id is the same. Encryption,
 * decryption and hashing failures are logged and return null or an empty string instead of
 * throwing.
 */
package com.zalvidor.nsc.android.common;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.zalvidor.nsc.common.common.CryptoUtilities;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Android crypto utilities provide base64 encoding, decoding and AES crypto specific for this
 * project.
 */
public class AndroidCryptoUtilities implements CryptoUtilities {

    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidCryptoUtilities.class);

    /**
     * Initialized once in the constructor; doFinal leaves it ready again with the same key and IV,
     * so it serves every call.
     */
    private final Cipher mEnCipher;
    private final Cipher mDeCipher;

    /**
     * Construct cipher based on the device unique identifier.
     * 
     * @param context the context used to access the secure device id used as encryption key.
     * @throws RuntimeException in case of any failure during initialization.
     */
    @SuppressWarnings("javadoc")
    public AndroidCryptoUtilities(Context context) {
        byte[] aesKey;
        byte[] ivKey;
        SecretKeySpec secretKey;
        AlgorithmParameterSpec paramSpec;

        String deviceid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] aid = deviceid.getBytes(Charset.forName("UTF-8"));
        try {
            MessageDigest shad = MessageDigest.getInstance("SHA1");
            shad.update(aid);
            // SHA-1 yields 20 bytes; the first 16 form the 128-bit AES key.
            aesKey = Arrays.copyOf(shad.digest(), 16);
            // The IV is the first 16 bytes of the UTF-8 id; an id shorter than 16 bytes is padded
            // with zero bytes by copyOf.
            ivKey = Arrays.copyOf(aid, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Unable to obtain SHA1 algorithm", e);
        }

        secretKey = new SecretKeySpec(aesKey, "AES");
        paramSpec = new IvParameterSpec(ivKey);
        try {
            mEnCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            mDeCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            mEnCipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
            mDeCipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);

        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Unable to initialize cipher", e);
        }

    }

    @Override
    public String base64Encode(byte[] bytes) {
        // NO_WRAP keeps the output on one line with no line breaks; null maps to null.
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Override
    public byte[] base64Decode(String base64) {
        return base64 == null ? null : Base64.decode(base64.getBytes(), Base64.NO_WRAP);
    }

    @Override
    public byte[] encrypt(String str) {
        byte[] encrypted = null;
        try {
            // A null string throws here and, like any cipher failure, is caught below, so the
            // method returns null.
            byte[] utf8 = str.getBytes("UTF8");
            encrypted = mEnCipher.doFinal(utf8);

        } catch (Exception e) {
            LOGGER.error("Error encrypting string", e);
        }
        return encrypted;

    }

    @Override
    public byte[] decrypt(byte[] pwd) {
        byte[] decrypted = null;
        try {
            decrypted = mDeCipher.doFinal(pwd);
        } catch (Exception e) {
            LOGGER.error("Error decrypting string", e);
        }
        return decrypted;
    }

    @Override
    public void destroyPassword(byte[] password) {
        if (password != null) {
            for (int i = 0; i < password.length; i++) {
                password[i] = 0;
            }
        }
    }

    @Override
    public String getMD5hashText(byte[] encbytes) {
        return getHashText(encbytes, "MD5");
    }

    @Override
    public String getSHA1hashText(byte[] encbytes) {
        return getHashText(encbytes, "SHA-1");
    }

    /**
     * Renders each digest byte as two lowercase hex digits, giving 32 characters for MD5 and 40
     * for SHA-1; an unavailable algorithm yields an empty string.
     */
    private String getHashText(byte[] encbytes, String hashTpe) {
        StringBuilder hexStrHash = new StringBuilder();
        try {
            MessageDigest digestProvider = MessageDigest.getInstance(hashTpe);
            digestProvider.update(encbytes);
            byte[] byteHash = digestProvider.digest();
            for (int i = 0; i < byteHash.length; i++) {
                // Masking with 0xFF turns a byte of -1 into 255, so it prints as ff rather than
                // ffffffff.
                String byteHexstr = Integer.toHexString(0xFF & byteHash[i]);
                // Values below 16 print one digit, e.g. 0x0a gives a, which is padded to 0a to
                // keep two digits per byte.
                if (byteHexstr.length() % 2 != 0) {
                    byteHexstr = "0" + byteHexstr;
                }
                hexStrHash.append(byteHexstr);
            }
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("Exception ocurred while calculating MD5 digest hash", e);
        }
        return hexStrHash.toString();
    }
}
