package com.zalvidor.ns.common.logger;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.util.ContextInitializer;
import ch.qos.logback.core.joran.spi.JoranException;

import com.zalvidor.nsc.common.common.utils.encryption.SignatureValidator;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Class responsible for configuring slf4j logging with logback. */
public class ConfigureLogger {
    public static final String LOGBACK_EXTERNAL_CONFIG = "nsc-logback.xml";

    /**
     * Configures logger using the external configuration file from external storage, if present.
     *
     * @param androidContext Android context
     * @param logFileName name of log file, undecorated
     */
    public static void configureWithDefaultExternalConfig( Context androidContext, String logFileName ) {
        File externalConfigurationFile = new File( Environment.getExternalStorageDirectory(), LOGBACK_EXTERNAL_CONFIG );
        configure( androidContext, externalConfigurationFile, logFileName );
    }

    /**
     * Configures logger.
     *
     * @param context Android context
     * @param externalConfigurationFile custom xml logback configuration
     * @param logFileName name of log file, undecorated
     */
    public static void configure( Context context, File externalConfigurationFile, String logFileName ) {
        try {
            // The external file is used only when it exists and passes signature validation.
            // Otherwise the built-in configuration applies. Any failure, including validation, is
            // caught below.
            if ( externalConfigurationFile.exists()
                    && new SignatureValidator().isFileProperlySigned( externalConfigurationFile ) ) {
                // Logs go to the parent of the app's files directory, which is the app's data
                // directory.
                configureLogger( externalConfigurationFile, context.getFilesDir().getParentFile(), logFileName );
            } else {
                configureLogger( context.getFilesDir().getParentFile(), logFileName );
            }

            // The banner is written after configuration, so it reaches the newly configured
            // appenders.
            Logger logger = LoggerFactory.getLogger( ConfigureLogger.class );
            logger.info( "------------------------------------------------------------" );
            logger.info( "---------------------- SERVICE STARTUP ---------------------" );
            logger.info( "------------------------------------------------------------" );

        } catch ( Exception ex ) {
            // The Android log is used because slf4j may not be configured when this fails.
            Log.e( "ConvergedServices", "Unable to configure logger", ex );
        }
    }

    /**
     * Configures logger with default configuration.
     *
     * @param logDirectory directory used to output log files
     * @param logFileUndecoratedName name of log file, undecorated
     * @throws Exception when slf4j initialization fails
     */
    public static void configureLogger( File logDirectory, String logFileUndecoratedName ) throws Exception {
        configureLogger( null, logDirectory, logFileUndecoratedName );
    }

    /**
     * Configures logger with a config xml. If xml is null, or non-existent default configuration will be used.
     *
     * @param customSdConfigFile custom xml logback configuration
     * @param logDirectory directory used to output log files
     * @param logFileUndecoratedName name of log file, undecorated
     * @throws JoranException when logback configuration fails
     */
    public static void configureLogger( File customSdConfigFile, File logDirectory, String logFileUndecoratedName )
            throws JoranException {

        // A null, missing or unreadable file falls back to the default configuration instead of
        // failing.
        if ( customSdConfigFile != null && customSdConfigFile.exists() && customSdConfigFile.canRead() ) {
            configureWithCustomConfigFile( customSdConfigFile, logDirectory, logFileUndecoratedName );
        } else {
            configureWithDefaultConfigFile( logDirectory, logFileUndecoratedName );
        }
    }

    /**
     * Configures the logger with custom logger settings from the SD card.
     *
     * @param sdConfigFile the config file from the SD card to install
     * @param logDirectory the directory to store log files
     * @param logFileUndecoratedName the name to be used for the logs, undecorated.
     * @throws JoranException when logback configuration fails
     */
    private static void configureWithCustomConfigFile( File sdConfigFile, File logDirectory,
            String logFileUndecoratedName ) throws JoranException {
        final JoranConfigurator configurator = new JoranConfigurator();
        // getLoggerContext resets the context and sets LOG_DIR and LOG_NAME. It must run before
        // doConfigure so the XML can reference those properties.
        configurator.setContext( getLoggerContext( logDirectory.getAbsolutePath(), logFileUndecoratedName ) );
        configurator.doConfigure( sdConfigFile );
    }

    /**
     * Configures logger with default logback settings.
     *
     * @param logDirectory the directory to store log files
     * @param logFileUndecoratedName the name to be used for the logs, undecorated.
     * @throws JoranException when logback configuration fails
     */
    private static void configureWithDefaultConfigFile( File logDirectory, String logFileUndecoratedName )
            throws JoranException {
        // The same reset and property setup happens here before autoConfig, so the default
        // configuration sees LOG_DIR and LOG_NAME too.
        final ContextInitializer ci = new ContextInitializer(
                getLoggerContext( logDirectory.getAbsolutePath(), logFileUndecoratedName ) );
        ci.autoConfig();
    }

    /**
     * Gets the logger context which provides the hooks required to configure logback.
     *
     * @param logDirectory the directory to store log files
     * @param logFileUndecoratedName the name to be used for the logs, undecorated.
     * @return the logger context which provides the hooks required to configure logback.
     */
    private static LoggerContext getLoggerContext( String logDirectory, String logFileUndecoratedName ) {

        // The cast assumes slf4j is bound to logback classic. With any other binding it throws
        // ClassCastException.
        final LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // allow reconfiguration of log context
        lc.reset();
        lc.putProperty( "LOG_DIR", logDirectory );
        lc.putProperty( "LOG_NAME", logFileUndecoratedName );
        return lc;
    }

    /**
     * Static utility only.
     */
    private ConfigureLogger() {
    }
}
