package com.zalvidor.nsc.common.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

public class FileUtil
{
    private FileUtil( )
    {
        // private constructor
    }


    /**
     * Checks for file existence under specified path
     * 
     * @param filePath
     * @return true if file exists
     */
    public static boolean isFileExist( final String filePath )
    {
        return isPathValid( filePath ) ? new File( filePath ).exists( ) : false;
    }


    /**
     * Validates if file path is valid
     * 
     * @param filePath
     * @return true if file path is valid ( not null, not empty )
     */
    public static boolean isPathValid( final String filePath )
    {
        return filePath != null && filePath.length( ) > 0;
    }


    /**
     * Reads stream contents and returns it as byte array
     * 
     * @param inputStream
     * @return
     * @throws IOException
     */
    public static byte[] getBytes( InputStream inputStream ) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream( );
        byte[] buffer = new byte[ 1024 ];
        int readBytes;
        do
        {
            readBytes = inputStream.read( buffer );
            if ( readBytes != -1 )
            {
                baos.write( buffer, 0, readBytes );
            }
        } while ( readBytes != -1 );
        return baos.toByteArray( );
    }


    /**
     * Reads file contents and returns it as byte array
     * 
     * @param filePath
     * @return
     * @throws IOException
     */
    public static byte[] getBytes( String filePath ) throws IOException
    {
        FileInputStream inputStream = null;
        try
        {
            inputStream = new FileInputStream( filePath );
            return getBytes( inputStream );
        }
        finally
        {
            if ( inputStream != null )
            {
                inputStream.close( );
            }
        }
    }
    
    /**
    *Trim file extension
    *
    * @param filePath
    *            path with file extension eg: ./myfolder/test.a
    * @return the same path without extension eg: ./myfolder/test
    */
  public static String getPathWithoutExtension( final String filePath )
  {
      final int dot = filePath.lastIndexOf( "." );
      final int separator = Math.max( filePath.lastIndexOf( "/" ), filePath.lastIndexOf( File.separator ) );
      return filePath.substring( 0, dot > separator ? dot : filePath.length( ) );
  }


    /**
     * Reads data from file specified as source and copies it to destination file. It will force eventual overwriting of
     * destination file.
     * 
     * @param sourcePath
     * @param destinationPath
     * @throws IOException
     */
    public static void copyFile( final String sourcePath, final String destinationPath ) throws IOException
    {
        FileChannel sourceChannel = null;
        FileChannel outputChannel = null;
        FileInputStream sourceStream = null;
        FileOutputStream outputStream = null;
        try
        {
            long bytesTransferred = 0;
            sourceStream = new FileInputStream( sourcePath );
            sourceChannel = sourceStream.getChannel( );
            outputStream = new FileOutputStream( destinationPath, false );
            outputChannel = outputStream.getChannel( );
            while ( bytesTransferred < sourceChannel.size( ) )
            {
                // continue from where the previous partial transfer stopped
                bytesTransferred += sourceChannel.transferTo( bytesTransferred, sourceChannel.size( ) - bytesTransferred,
                        outputChannel );
            }
        }
        finally
        {
            if ( sourceChannel != null )
            {
                sourceChannel.close( );
            }
            if ( outputChannel != null )
            {
                outputChannel.close( );
            }
            if ( sourceStream != null )
            {
                sourceStream.close( );
            }
            if ( outputStream != null )
            {
                outputStream.close( );
            }
        }
    }


    /**
     * Saves passed data to file.
     * 
     * @param data
     * @param filePath
     * @throws IOException
     */
    public static void saveDataToFile( final byte[] data, final String filePath ) throws IOException
    {
        FileOutputStream fos = new FileOutputStream( filePath );
        try
        {
            fos.write( data );
        }
        finally
        {
            if ( fos != null )
            {
                fos.close( );
            }
        }
    }
}
