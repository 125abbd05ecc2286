package com.zalvidor.cs.internal.cadapi;

/**
 * Emergency and context actions. sendEmergency and cancelEmergency broadcast these with no extras.
 */
public interface ContextContract 
{
    /**
     * Intent to be used when triggering an emergency on the local user. 
     * Intent must be broadcast.
     */
    String ACTION_EMERGENCY_ON = "com.zalvidor.mhx.MHX_EMERGENCY_ON";

    /**
     * Intent to be used when cancel an emergency on the local user. 
     * Intent must be broadcast.
     */
    String ACTION_EMERGENCY_OFF = "com.zalvidor.mhx.MHX_EMERGENCY_OFF";
    
    /**
     * Intent to be used by sync services to refresh the current context.
     */
    String ACTION_SYNC_CONTEXT = "com.zalvidor.mhx.SYNC_CONTEXT";
}
