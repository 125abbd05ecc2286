package com.zalvidor.nsc.android.identity.tools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log wrapper: This class is just a wrapper for SLF4J logging,
 * prefixing every message with the caller tag.
 */
public final class ISLogger {
    private ISLogger() {
    }

    /**
     * One shared SLF4J logger serves every caller, so callers are told apart only by the tag
     * prefix. For example, tag "A" and message "b" log as "A: b".
     */
    private static Logger LOGGER = LoggerFactory.getLogger(ISLogger.class);

    /**
     * Print E-Level log message
     * @param tag A caller tag
     * @param message Message to log
     */
    public static void e(String tag, String message) {
        LOGGER.error(tag + ": " + message);
    }

    /**
     * Print V-Level log message
     * @param tag A caller tag
     * @param message Message to log
     */
    public static void v(String tag, String message) {
        // V-level messages are written at SLF4J debug level.
        LOGGER.debug(tag + ": " + message);
    }

    /**
     * Print E-Level log message
     * @param tag A caller tag
     * @param message Message to log
     * @param tr An exception to log
     */
    public static void e(String tag, String message, Exception tr) {
        LOGGER.error(tag + ": " + message, tr);
    }

    /**
     * Print V-Level log message
     * @param tag A caller tag
     * @param message Message to log
     * @param tr An exception to log
     */
    public static void v(String tag, String message, Exception tr) {
        LOGGER.debug(tag + ": " + message, tr);
    }

    /**
     * Generic sensitive data hider.
     * @param sensitiveData log data which you want to hide
     * @return an empty string, so the data never reaches the log
     */
    public static String sensitiveData(final String sensitiveData) {
        // Returns an empty string for any input, including null, so the value itself never reaches
        // the log.
        return "";
    }

    /**
     * Integer sensitive data hider.
     * @see ISLogger#sensitiveData(String)
     */
    public static String sensitiveData(final int sensitiveData) {
        // Turns the number into text so it goes through the same hider as strings.
        return sensitiveData(Integer.toString(sensitiveData));
    }
}
