package com.zalvidor.nsc.common.common.utils.encryption;

import com.zalvidor.nsc.common.common.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureValidator
{
	/** Default public key used for checking file signature */
	public static final String NSC_DATA_SIGN_KEY = "id_dsa_data_sign.pub";

	/** Default algorithm used for NSC_DATA_SIGN_KEY */
	public static final String NSC_DATA_SIGN_KEY_ALGORITHM = "DSA";

	private static final Logger LOGGER = LoggerFactory.getLogger( SignatureValidator.class );

	/**
	 * Performs signature validation for specified file by loading NSC_DATA_SIGN_KEY.
	 * 
	 * @param file
	 * @return true if signature is valid, false otherwise or if there is no signature file for source file
	 */
	public boolean isFileProperlySigned( File file )
	{
		return isFileProperlySigned( file.getAbsolutePath( ) );
	}

	/**
	 * Performs signature validation for specified file by loading NSC_DATA_SIGN_KEY.
	 * 
	 * @param filePath
	 * @return true if signature is valid, false otherwise or if there is no signature file for source file
	 */
	public boolean isFileProperlySigned( String filePath )
	{
		LOGGER.info( String.format( "Checking if source file (%s) is signed...", filePath ) );
		boolean verify;
		try
		{
			PublicKey key = KeyTool.loadDefaultPublicKey( );
			Signature verificator = initializeSignature( key, filePath );
			String signatureFilePath = getSignatureFilePath( filePath );

			if ( new File( signatureFilePath ).exists( ) )
			{
				verify = verificator.verify( FileUtil.getBytes( signatureFilePath ) );
				if ( verify )
				{
					LOGGER.debug( String.format( "File %s is propperly signed", filePath ) );
				}
				else
				{
					LOGGER.info( String.format( "Signature verification failed for %s", filePath ) );
				}
			}
			else
			{
				LOGGER.info( String.format( "No signature file found for %s", filePath ) );
				verify = false;
			}
		}
		catch ( Exception e )
		{
			LOGGER.error( "Exception occurred while verifying signature file", e );
			verify = false;
		}
		return verify;
	}

	private static Signature initializeSignature( PublicKey key, String dataFilePath )
			throws NoSuchAlgorithmException, InvalidKeyException, FileNotFoundException, IOException, SignatureException
	{
		Signature signature = Signature.getInstance( "SHA1withDSA" );
		signature.initVerify( key );
		signature.update( FileUtil.getBytes( dataFilePath ) );
		return signature;
	}

	private String getSignatureFilePath( final String filePath )
	{
		final String SIGNATURE_EXTENSION = ".sign";
		return FileUtil.getPathWithoutExtension( filePath ) + SIGNATURE_EXTENSION;
	}

}
