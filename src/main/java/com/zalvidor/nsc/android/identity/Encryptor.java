package com.zalvidor.nsc.android.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Base64;

import com.zalvidor.nsc.android.identity.tools.ISLogger;
import com.zalvidor.nsc.android.identity.ui.DialogFactory;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * Encryption/decryption class.
 * Creates RSA public-private key pair in the AndroidKeyStore.
 * An AES key generated from a random password is stored in SharedPreferences,
 * encrypted using the public RSA key. Data is encrypted/decrypted with that AES key.
 */
public class Encryptor {
    private static final String TAG = "IdentityClient." + Encryptor.class.getSimpleName();
    /**
     * Encoding to be used with String.getBytes() methods
     */
    private static final String CHARACTER_ENCODING = "UTF-8";
    /**
     * Shared preferences file key name to be used for storing encryption key inside Identity Service configuration file
     */
    private static final String PREFERENCES_FILE_KEY = "com.zalvidor.nsc.android.identity.PREFERENCES_FILE_KEY_SK";
    /**
     * Shared preferences key name to be used for storing encryption key
     */
    private static final String PREFERENCES_KEY = "com.zalvidor.nsc.android.identity.sk";

    private RSAKeyPair rsa = null;
    private AESKey aes = null;
    private boolean isInitialized = false;
    private boolean shouldShowMessage = true;
    private Context context;

    /**
     * Implementation of RSA algorithm. Key pair is stored in AndroidKeyStore.
     */
    private class RSAKeyPair {
        /**
         * RSA "cipher transformation" algorithm name to be used with Cipher class.
         */
        private static final String CIPHER_TRANSFORM = "RSA/ECB/PKCS1Padding";
        /**
         * RSA algorithm name to be used for key pair generation.
         */
        private static final String CIPHER_ALGORITHM = "RSA";
        /**
         * Key store provider name.
         */
        private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";
        /**
         * Key store key alias
         */
        private static final String KEYSTORE_ALIAS = "IdentityServiceKSAlias";
        /**
         * Private variable to be used for encryption/decryption
         */
        private Cipher cipher;
        /**
         * Public and private keys read from the key store.
         */
        private KeyPair keyPair;

        /**
         * Creates key pair in AndroidKeyStore. If key pair is already created
         * this method does nothing.
         * @param override forces to create new key pair and to stored to keyStore instead of
         *        already existing one.
         *        true - create new one
         *        false - use already existing one (if exist).
         * @return true - new key pair was created.
         * @throws Exception
         */
        private boolean init(boolean override) throws Exception {
            // get a Cipher instance for asymmetric encryption/decryption
            cipher = Cipher.getInstance(CIPHER_TRANSFORM);
            keyPair = null;

            boolean isNewCreated = false;
            KeyStore keyStore;
            keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            keyStore.load(null);

            if (!keyStore.containsAlias(KEYSTORE_ALIAS) ||
                    !keyStore.isKeyEntry(KEYSTORE_ALIAS) ||
                    keyStore.getCertificate(KEYSTORE_ALIAS) == null ||
                    keyStore.getCertificateChain(KEYSTORE_ALIAS) == null ||
                    override) {
                Calendar start = new GregorianCalendar();
                Calendar end = new GregorianCalendar();
                end.add(Calendar.YEAR, 100);

                // Create the KeyPairGeneratorSpec object
                KeyPairGeneratorSpec spec =
                        new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(KEYSTORE_ALIAS)
                        .setSubject(new X500Principal("CN=" + KEYSTORE_ALIAS))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .setEncryptionRequired()
                        .build();
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(CIPHER_ALGORITHM,
                        KEYSTORE_PROVIDER);
                kpg.initialize(spec);

                // generates the new keypair
                kpg.generateKeyPair();
                isNewCreated = true;
            }

            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(KEYSTORE_ALIAS, null);
            keyPair = new KeyPair(privateKeyEntry.getCertificate().getPublicKey(), privateKeyEntry.getPrivateKey());
            return isNewCreated;
        }

        /**
         * Encrypts bytes using already generated key pair.
         * @param bytes plain bytes
         * @return encrypted bytes
         * @throws Exception
         */
        private byte[] encryptBytes(byte[] bytes) throws Exception {
            // encrypt the value using a RSAPublicKey
            cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
            return cipher.doFinal(bytes);
        }

        /**
         * Decrypts encrypted bytes using already generated key pair.
         * @param encryptedStr encrypted bytes.
         * @return plain bytes
         * @throws Exception
         */
        private byte[] decryptBytes(byte[] encryptedStr) throws Exception {
            // decrypt the value using a RSAPrivateKey
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return cipher.doFinal(encryptedStr);
        }
    }

    /**
     * AES implementation class
     */
    private class AESKey {
        private static final String CIPHER_ALGORITHM = "AES";
        private static final int ITERATIONS_DEFAULT = 5000;
        private static final int KEY_SIZE = 32; // 256 bits
        private static final int PASS_SIZE = 32; // 256 bits
        private static final int SALT_SIZE = 8; // 64 bits
        private SecretKey secretKey = null;

        /**
         * Generate a byte array with random data
         * @param size array size
         * @return byte array
         * @throws Exception
         */
        private byte[] generateRandomSequence(int size) throws Exception {
            byte[] bytes = new byte[size];
            SecureRandom g = SecureRandom.getInstance("SHA1PRNG");
            g.nextBytes(bytes);
            return bytes;
        }

        /**
         * Generate array of chars with random data
         * @param size array size
         * @return char array
         * @throws Exception
         */
        private char[] generateRandomCharSequence(int size) throws Exception {
            byte[] bytes = generateRandomSequence(size);
            char[] chars = new char[size];
            for (int i = 0; i < bytes.length; i++) {
                chars[i] = (char) bytes[i];
            }
            return chars;
        }

        /**
         * Generates random secret key (AES key) using PBEKeySpec specification
         * @throws Exception
         */
        private void generate() throws Exception {
            char[] pass = generateRandomCharSequence(PASS_SIZE);
            byte[] salt = generateRandomSequence(SALT_SIZE);
            SecretKeyFactory SecretKeyFactory = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            ISLogger.v(TAG, "generate(): iterations: " + ISLogger.sensitiveData(ITERATIONS_DEFAULT));
            KeySpec keySpec = new PBEKeySpec(pass, salt, ITERATIONS_DEFAULT, KEY_SIZE*8);
            secretKey = SecretKeyFactory.generateSecret(keySpec);
        }

        /**
         * Create secret key from array of encoded secret key bytes
         * @param encodedSecretKey encoded secret key bytes
         * @throws Exception
         */
        private void createFromBytes(byte[] encodedSecretKey) throws Exception {
            secretKey = new SecretKeySpec(encodedSecretKey, 0, KEY_SIZE, CIPHER_ALGORITHM);
        }

        /**
         * Returns secret key as array of encoded secret key bytes
         * @return array of encoded secret key bytes
         */
        private byte[] getEncodedSecretKey () {
            byte [] ret = null;
            if (secretKey != null) {
                ret = secretKey.getEncoded();
            }
            return ret;
        }

        /**
         * Encrypts given byte array using AES key which was already set or generated
         * @param bytes byte array
         * @return encrypted byte array
         * @throws Exception
         */
        private byte[] encryptBytes(byte[] bytes) throws Exception {
            SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getEncoded(), CIPHER_ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            return cipher.doFinal(bytes);
        }

        /**
         * Decrypts given byte array using AES key which was already set or generated
         * @param encryptedBytes byte array of encrypted data
         * @return decrypted byte array
         * @throws Exception
         */
        private byte[] decryptBytes(byte[] encryptedBytes) throws Exception {
            SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getEncoded(), CIPHER_ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            return cipher.doFinal(encryptedBytes);
        }

        /**
         * Encrypt given string using AES key already set or generated and returns encrypted string
         * encoded in Base64
         * @param plainText plain text
         * @return encrypted text encoded in Base64
         * @throws Exception
         */
        private String encrypt(String plainText) throws Exception {
            return Base64.encodeToString(encryptBytes(plainText.getBytes(CHARACTER_ENCODING)),
                    Base64.DEFAULT);
        }

        /**
         * Decrypts given string using AES key already set or generated.
         * @param encryptedString - encrypted text encoded in Base64
         * @return plain text
         * @throws Exception
         */
        private String decrypt(String encryptedString) throws Exception {
            return new String(decryptBytes(Base64.decode(encryptedString, Base64.DEFAULT)), CHARACTER_ENCODING);
        }
    }

    private boolean getAESKeyAndTest(boolean override) throws Exception {
        String sk = null;

        // get the shared preferences file holding the encrypted AES key
        SharedPreferences volatilePreferences = context.getSharedPreferences(PREFERENCES_FILE_KEY, Context.MODE_PRIVATE);

        if (!override) {
            // read the saved settings (if any), use the default value if pref is not available
            sk = volatilePreferences.getString(PREFERENCES_KEY, null);
        }

        // if no SK present, generate new AES key and encrypt it using RSA
        if (TextUtils.isEmpty(sk) || override) {
            aes.generate();
            sk = Base64.encodeToString(rsa.encryptBytes(aes.getEncodedSecretKey()), Base64.DEFAULT);
            SharedPreferences.Editor editor = volatilePreferences.edit();
            editor.putString(PREFERENCES_KEY, sk);
            editor.apply();
        }

        // restore the AES key from the decrypted stored bytes
        aes.createFromBytes(rsa.decryptBytes(Base64.decode(sk, Base64.DEFAULT)));

        // test encryption/decryption
        String test = "Encryptor test";
        return TextUtils.equals(decrypt(encrypt(test)), test);
    }

    /**
     * Encryptor initialization. Should be done before using encrypt()/decrypt() operations
     * @throws ReturnCodes.ReturnCode
     */
    public void init(Context context) throws ReturnCodes.ReturnCode {
        if (context == null) {
            throw ReturnCodes.createCodeErrorException("init(): context == null");
        }

        // protect against multiple init() calls
        if (!isInitialized) {
            rsa = new RSAKeyPair();
            aes = new AESKey();

            this.context = context;
            ISLogger.v(TAG, "init(): Try to read keyPair and AES key...");
            try {
                isInitialized = getAESKeyAndTest(rsa.init(false));
            }
            catch (Exception e) {
                ISLogger.v(TAG, "init(): Exception during reading key pair", e);
                // keep the stored keys; a later init() call reads them again
                encryptionError();
            }
            if (!isInitialized) {
                ISLogger.v(TAG, "init(): Reading failed. Trying to create new pair...");
                try {
                    isInitialized = getAESKeyAndTest(rsa.init(true));
                    if (!isInitialized) {
                        ISLogger.e(TAG, "init(): Key pair creation failed");
                        encryptionError();
                    }
                }
                catch (Exception e) {
                    ISLogger.v(TAG, "init(): Exception during creating key pair", e);
                    encryptionError();
                }
            }
        }
    }

    /**
     * Encrypt given string using a key generated by init() function and returns encrypted string
     * encoded in Base64.
     * Check encryptionError() for possible results.
     * @param plainText plain text
     * @return encrypted text encoded in Base64.
     *         ReturnCode.codeCodeError is thrown in case of wrong parameters.
     */
    public String encrypt(String plainText) throws ReturnCodes.ReturnCode {
        String ret = null;
        if (!TextUtils.isEmpty(plainText)) {
            try {
                ret = aes.encrypt(plainText);
                if (TextUtils.isEmpty(ret)) {
                    encryptionError();
                    ret = null;
                }
            } catch (Exception e) {
                ISLogger.e(TAG, "Failure during encryption: ", e);
                encryptionError();
                ret = null;
            }

        } else {
            throw ReturnCodes.createCodeErrorException("encrypt(): provided string is null or empty");
        }
        return ret;
    }

    /**
     * Decrypts given string using key generated by init() function.
     * Check encryptionError() for possible results.
     * @param EncryptedString - encrypted text encoded in Base64
     * @return plain text.
     *         ReturnCode.codeCodeError is thrown in case of wrong parameters.
     */
    public String decrypt(String EncryptedString) throws ReturnCodes.ReturnCode {
        String ret = null;
        if (!TextUtils.isEmpty(EncryptedString)) {
            try {
                ret = aes.decrypt(EncryptedString);
                if (TextUtils.isEmpty(ret)) {
                    encryptionError();
                    ret = null;
                }
            } catch (Exception e) {
                ISLogger.v(TAG, "Failure during decryption: ", e);
                encryptionError();
                ret = null;
            }

        } else {
            throw ReturnCodes.createCodeErrorException("decrypt(): provided string is null or empty");
        }
        return ret;
    }

    /**
     * Should be called on each encryption error. Always throws the encryption error ReturnCode.
     */
    public void encryptionError() throws ReturnCodes.ReturnCode {
        // Show the error message if Encryptor was initialized, or if it has not been shown yet,
        // so that repeated failures don't produce repeated messages.
        if (isInitialized || shouldShowMessage) {
            ISApplication.getContext().startActivity(DialogFactory.getEncryptionFailureDialogIntent());
            shouldShowMessage = false;
        }
        isInitialized = false;
        throw ReturnCodes.createEncryptionErrorException();
    }

    public boolean isInitialized() {
        return isInitialized;
    }
}
