package com.zalvidor.nsc.common.common.logger;

import org.slf4j.LoggerFactory;

public class LogUtils {
    
    private LogUtils() {
    }
    
    /**
     * Gives the most verbose level enabled on the named slf4j logger, checked from trace
     * downwards; "none" when even error is off.
     */
    public static String getCelestiaLogLevel(String name) {
        String level;
        
        org.slf4j.Logger sipLogger = LoggerFactory.getLogger(name);
        if (sipLogger.isTraceEnabled()) {
            level = "trace"; 
        } else if (sipLogger.isDebugEnabled()) {
            level = "debug";
        } else if (sipLogger.isInfoEnabled()) {
            level = "info";
        } else if (sipLogger.isWarnEnabled()) {
            level = "warn";
        } else if (sipLogger.isErrorEnabled()) {
            level = "error";
        } else {
            level = "none";
        }
        
        return level;
    }

}
