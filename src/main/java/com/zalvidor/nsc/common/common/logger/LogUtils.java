/*
 * Reports the most verbose level enabled for a named SLF4J logger as a lowercase word.
 */
package com.zalvidor.nsc.common.common.logger;

import org.slf4j.LoggerFactory;

public class LogUtils {
    
    private LogUtils() {
    }
    
    public static String getCelestiaLogLevel(String name) {
        String level;
        
        org.slf4j.Logger logger = LoggerFactory.getLogger(name);
        // Checks run from most to least verbose, so a logger with debug on yields "debug" even
        // though info is on too; "none" means no level is enabled.
        if (logger.isTraceEnabled()) {
            level = "trace"; 
        } else if (logger.isDebugEnabled()) {
            level = "debug";
        } else if (logger.isInfoEnabled()) {
            level = "info";
        } else if (logger.isWarnEnabled()) {
            level = "warn";
        } else if (logger.isErrorEnabled()) {
            level = "error";
        } else {
            level = "none";
        }
        
        return level;
    }

}
