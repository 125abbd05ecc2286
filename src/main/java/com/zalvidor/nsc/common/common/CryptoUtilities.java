package com.zalvidor.nsc.common.common;

/**
 * Interface for Cryptographic Utilities.
 * 
 */

public interface CryptoUtilities {
    /**
     * The method performs the base64 encoding of the input.
     * 
     * @param input
     *            the byte array data to perform the base64 encoding
     * @return the String output of the base64 encoding
     */
    public String base64Encode(byte[] input);

    /**
     * The method performs the base64 decoding of the input.
     * 
     * @param input
     *            the string data to perform the base64 decoding
     * @return the byte array output of the base64 decoding
     */
    public byte[] base64Decode(String input);

    /**
     * The method computes the SHA1 hash of the input.
     * 
     * @param input
     *            the byte array data on which the SHA1 hash needs to be computed
     * @return the String representation of the SHA1 hash
     */
    public String getSHA1hashText(byte[] input);

    /**
     * The method computes the MD5 hash of the input.
     * 
     * @param input
     *            the byte array data on which the MD5 hash needs to be computed
     * @return the String representation of the MD5 hash
     */
    public String getMD5hashText(byte[] input);

    /**
     * The method encrypts the input.
     * 
     * @param plainDigest
     *            the string data to be encrypted
     * @return the encrypted data in byte array format
     */
    public byte[] encrypt(String plainDigest);

    /**
     * The method decrypts the input.
     * 
     * @param inputDigest
     *            the byte array data to be decrypted
     * @return the byte array output of the decryption
     */
    public byte[] decrypt(byte[] inputDigest);

    /**
     * Destroys the given password.
     * 
     * @param password
     *            the password in byte array format
     */
    public void destroyPassword(byte[] password);
}
