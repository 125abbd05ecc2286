/*
 * Loads the NscCommon native library on non-Windows systems and routes log text tagged with a
 * LogLevel byte into one SLF4J logger named NATIVE_LOGGER.
 */
package com.zalvidor.nsc.common.common.logger;

import org.slf4j.LoggerFactory;

@Deprecated
public class Logger
{

	 private static final org.slf4j.Logger NATIVE_LOGGER = LoggerFactory.getLogger("NATIVE_LOGGER");
	
	static {
		try
		{
			if (!System.getProperty("os.name").startsWith("Windows"))
			{
				System.loadLibrary("NscCommon");
			}
		}
		catch (Exception | UnsatisfiedLinkError e)
		{
			NATIVE_LOGGER.error("Cannot load NscCommon native library!", e);
		}
	}

   private Logger()
   {
   }

	private static void nativeSendLog(boolean criticalFlag, int level, String logData)
	{
		// FATAL and ERROR both log at error; any value outside 0 to 3 logs at warn.
		switch(level)
		{
		case LogLevel.LEVEL_FATAL:
			NATIVE_LOGGER.error(logData);
			break;
		case LogLevel.LEVEL_ERROR:
			NATIVE_LOGGER.error(logData);
			break;
		case LogLevel.LEVEL_INFO:
			NATIVE_LOGGER.info(logData);
			break;
		case LogLevel.LEVEL_DEBUG:
			NATIVE_LOGGER.debug(logData);
			break;
		default:
			NATIVE_LOGGER.warn(logData);
			break;
		}
	}
}
