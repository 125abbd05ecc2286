package com.zalvidor.nsc.common.common.utils.encryption;

import com.zalvidor.nsc.common.common.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyTool
{
	private static final String ASSETS_DIR = "assets";

	/**
	 * Public key used to verify signed files.
	 */
	public static final String NSC_DATA_SIGN_KEY = "id_dsa_data_sign.pub";

	/**
	 * Algorithm used for NSC_DATA_SIGN_KEY
	 */
	public static final String NSC_DATA_SIGN_KEY_ALGORITHM = "DSA";

	/**
	 * Loads default public key for data signature verification.
	 * 
	 * @return public key
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeySpecException
	 */
	public static PublicKey loadDefaultPublicKey( ) throws IOException, NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeySpecException
	{
		InputStream fis = null;
		try
		{
			fis = getResourceInputStreamFromAssets( NSC_DATA_SIGN_KEY );
			return getPublicKeyFromEncodedBytes( FileUtil.getBytes( fis ), NSC_DATA_SIGN_KEY_ALGORITHM );
		}
		finally
		{
			if ( fis != null )
			{
				fis.close( );
			}
		}
	}

	private static InputStream getResourceInputStreamFromAssets( String resourceName )
	{
		return KeyTool.class.getClassLoader( ).getResourceAsStream( ASSETS_DIR + "/" + resourceName );
	}

	/**
	 * Reads data from specified private key file.
	 * 
	 * @param keyFilePath
	 *            path of target private key file
	 * @param algorithm
	 *            algorithm of key
	 * @return private key
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeySpecException
	 */
	public static PrivateKey loadPrivateKeyFromFile( final String keyFilePath, final String algorithm )
			throws IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException
	{
		return getPrivateKeyFromEncodedBytes( FileUtil.getBytes( keyFilePath ), algorithm );
	}

	private static PublicKey getPublicKeyFromEncodedBytes( byte[] encodedKey, String algorithm )
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException
	{
		X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec( encodedKey );
		KeyFactory keyFactory = KeyFactory.getInstance( algorithm );
		return keyFactory.generatePublic( pubKeySpec );
	}

	private static PrivateKey getPrivateKeyFromEncodedBytes( byte[] encodedKey, String algorithm )
			throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException
	{
		PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec( encodedKey );
		KeyFactory keyFactory = KeyFactory.getInstance( algorithm );
		return keyFactory.generatePrivate( privateKeySpec );
	}

	/**
	 * Generates new key pair and saves it into specified files.
	 * 
	 * @param publicKeyName
	 *            pathname of target public key file
	 * @param privateKeyName
	 *            pathname of target private key file
	 * @param algorithm
	 *            target key algorithm
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void generateKeys( String publicKeyName, String privateKeyName, String algorithm )
			throws NoSuchAlgorithmException, NoSuchProviderException, FileNotFoundException, IOException
	{
		KeyPair keyPair = generateKeyPair( algorithm );
		savePublicKeyToFile( keyPair.getPublic( ), publicKeyName );
		savePrivateKeyToFile( keyPair.getPrivate( ), privateKeyName );
	}

	private KeyPair generateKeyPair( final String algorithm ) throws NoSuchAlgorithmException, NoSuchProviderException
	{
		final KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance( algorithm, "SUN" );

		keyGenerator.initialize( 1024, SecureRandom.getInstance( "SHA1PRNG", "SUN" ) );
		return keyGenerator.generateKeyPair( );
	}

	private void savePublicKeyToFile( PublicKey key, String filePath ) throws IOException
	{
		X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec( key.getEncoded( ) );

		FileUtil.saveDataToFile( x509EncodedKeySpec.getEncoded( ), filePath );
	}

	private void savePrivateKeyToFile( PrivateKey key, String filePath ) throws IOException
	{
		PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec( key.getEncoded( ) );
		FileUtil.saveDataToFile( pkcs8EncodedKeySpec.getEncoded( ), filePath );
	}

}
