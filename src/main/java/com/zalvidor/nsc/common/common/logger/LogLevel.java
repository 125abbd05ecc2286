/*
 * Defines a fixed set of log severities, each a singleton keyed by a byte from 0 (FATAL) to 3
 * (DEBUG). Every constructor call registers the new instance in a shared static map, which
 * getLogLevel later reads to turn a raw byte back into its instance. equals, hashCode and toString
 * all work from that single byte.
 */
package com.zalvidor.nsc.common.common.logger;

import java.util.HashMap;
import java.util.Map;

public class LogLevel
{
   static final byte LEVEL_FATAL = (byte)0x00;
   static final byte LEVEL_ERROR = (byte)0x01;
   static final byte LEVEL_INFO  = (byte)0x02;
   static final byte LEVEL_DEBUG = (byte)0x03;

   /**
    * Must stay declared above the constants: static fields initialize in source order, so the
    * constructors below would otherwise find this map null.
    */
   protected static Map<Byte, LogLevel> logLevelMap = new HashMap<Byte, LogLevel>();

   public static final LogLevel PC_FATAL = new LogLevel(LEVEL_FATAL);
   public static final LogLevel PC_ERROR = new LogLevel(LEVEL_ERROR);
   public static final LogLevel PC_INFO  = new LogLevel(LEVEL_INFO);
   public static final LogLevel PC_DEBUG = new LogLevel(LEVEL_DEBUG);

   private byte logLevelVal;

   protected LogLevel(byte logLevel)
   {
      this.logLevelVal = logLevel;

      // A second instance with a byte already in use, for example a subclass passing 0x02, throws
      // here instead of replacing the registered one.
      if (logLevelMap.containsKey(logLevel))
      {
         throw new RuntimeException("NSC App: LogLevel map already has entry for level: 0x" + Integer.toHexString(logLevel).toUpperCase());
      }

      logLevelMap.put(logLevel, this);
   }

   public byte getLogLevelValue()
   {
      return logLevelVal;
   }

   public static LogLevel getLogLevel(byte logLevel)
   {
      // Returns null for any byte that is not registered, for example 0x04 unless a subclass has
      // created it.
      return logLevelMap.get(logLevel);
   }

   public String toString()
   {
      String s;

      switch(logLevelVal)
      {
      case LEVEL_FATAL:
         s = "FATAL";
         break;
      case LEVEL_ERROR:
         s = "ERROR";
         break;
      case LEVEL_INFO:
         s = "INFO";
         break;
      case LEVEL_DEBUG:
         s = "DEBUG";
         break;
      // Reached only by subclass instances whose byte lies outside 0 to 3.
      default:
         s = "NOT_SET";
         break;
      }

      return s;
   }

   public int hashCode()
   {
      return logLevelVal + 31 * 1;
   }

   public boolean equals(Object obj)
   {
      boolean returnValue = true;
      if(this != obj)
      {
         if(null == obj)
         {
            returnValue = false;
         }
         else if(getClass() != obj.getClass())
         {
            returnValue = false;
         }
         else
         {
            LogLevel other = (LogLevel)obj;
            if(this.logLevelVal != other.logLevelVal)
            {
               returnValue = false;
            }
         }
      }
      return returnValue;
   }
}
