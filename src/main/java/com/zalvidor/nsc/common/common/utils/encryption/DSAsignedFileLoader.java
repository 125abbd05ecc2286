/*
 * Copies a file to a destination only when the source exists with a valid signature and the
 * destination path is non-empty and not yet present. Both checks run before any copy. Failures
 * only log and return, so callers receive neither a result nor an exception.
 */
package com.zalvidor.nsc.common.common.utils.encryption;

import com.zalvidor.nsc.common.common.utils.ExternalFileLoader;
import com.zalvidor.nsc.common.common.utils.FileUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSAsignedFileLoader implements ExternalFileLoader
{
	private static final Logger LOGGER = LoggerFactory.getLogger( DSAsignedFileLoader.class );

	@Override
	public void copyExternalFile( String sourcePath, String destinationPath )
	{
		LOGGER.info( String.format( "Attempting to copy external file from %s to %s...", sourcePath, destinationPath ) );

		// The && short-circuits, so the destination is neither checked nor logged when the source
		// fails.
		if ( isSourceFileAvailable( sourcePath ) && isDestinationPathValid( destinationPath ) )
		{
			try
			{
				FileUtil.copyFile( sourcePath, destinationPath );
				LOGGER.info( String.format( "External file copied from %s to %s...", sourcePath, destinationPath ) );
			}
			catch ( Exception e )
			{
				LOGGER.error( String.format( "Failed to copy External file  from %s to %s", sourcePath, destinationPath ), e );
				// Removes whatever the failed copy left at the destination. Because the
				// destination must not exist beforehand, leaving it would make every later attempt
				// skip the copy.
				new File( destinationPath ).delete( );
			}
		}
	}

	private boolean isSourceFileAvailable( String filePath )
	{
		boolean isFileAvailable;
		LOGGER.info( String.format( "Checking if source file (%s) is available...", filePath ) );

		// Existence is checked first, so signature checking (which reads the file and its .sign
		// companion) runs only for files that are present.
		isFileAvailable = FileUtil.isFileExist( filePath ) && new SignatureValidator( ).isFileProperlySigned( filePath );

		if ( isFileAvailable )
		{
			LOGGER.debug( String.format( "File %s is available", filePath ) );
		}
		else
		{
			LOGGER.info( String.format( "File %s is not available", filePath ) );
		}

		return isFileAvailable;
	}

	private boolean isDestinationPathValid( String filePath )
	{
		boolean isPathValid;
		LOGGER.info( String.format( "Checking if destination path (%s) is valid...", filePath ) );

		// An existing destination is rejected rather than replaced, even though copyFile itself
		// would overwrite it.
		isPathValid = FileUtil.isPathValid( filePath ) && !FileUtil.isFileExist( filePath );

		if ( isPathValid )
		{
			LOGGER.debug( String.format( "Path %s is valid", filePath ) );
		}
		else
		{
			LOGGER.info( String.format( "Path %s is not valid", filePath ) );
		}

		return isPathValid;
	}
}
