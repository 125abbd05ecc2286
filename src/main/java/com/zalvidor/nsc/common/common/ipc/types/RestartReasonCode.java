/*
 * Holds byte codes naming why a restart happened and turns a code into readable text. The class
 * only groups these members and cannot be instantiated.
 */
package com.zalvidor.nsc.common.common.ipc.types;

public class RestartReasonCode 
{
	public static final byte CONFIGURATION_UPDATE	= 0;
	public static final byte SIPCORE_ERROR 			= 1;
	public static final byte REGISTRAR_ERROR		= 2;
	public static final byte PRESENCE_ERROR			= 3;
	public static final byte SYSTEM_SHUTDOWN		= 4;

	private RestartReasonCode()
	{
		
	}
	
	public static String toString( byte reason )
	{
		
        String returnVal;
        
        switch(reason) {
            
            case	CONFIGURATION_UPDATE:
            	returnVal = "Configuration update";
            	break;
            case	SIPCORE_ERROR:
            	returnVal = "SipCore error";
            	break;
            case	REGISTRAR_ERROR:
            	returnVal = "Registrar error";
            	break;
            case	PRESENCE_ERROR:
            	returnVal = "Presence error";
            	break;
            case	SYSTEM_SHUTDOWN:
            	returnVal = "System Shutdown";
            	break;
            // Any byte outside 0 to 4, such as a negative value or 5, lands here and yields this
            // text rather than throwing.
            default:
            	returnVal = "Wrong reason code";
        }
        
        return returnVal;

 	}

}
