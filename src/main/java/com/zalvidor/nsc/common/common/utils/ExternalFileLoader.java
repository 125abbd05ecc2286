package com.zalvidor.nsc.common.common.utils;

public interface ExternalFileLoader
{
	/**
	 * Interface for potential file copy: Will make operation copy file only if source file signature
	 * is valid and destination file does not exist.
	 * 
	 * @param sourcePath
	 *            source of file which is potential copy
	 * @param destinationPath
	 *            destination file path
	 */
	public void copyExternalFile( String sourcePath, String destinationPath );
}
