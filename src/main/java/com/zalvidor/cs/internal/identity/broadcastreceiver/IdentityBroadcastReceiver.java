package com.zalvidor.cs.internal.identity.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvidor.cs.internal.identity.controller.IdentityController;

/*
 * Implements a broadcast receiver that
 * receives all broadcast commands coming from the identity service
 * and passes them to the IdentityController.
 */
public class IdentityBroadcastReceiver extends BroadcastReceiver 
{
    private IdentityController iIdentityController = null;

    public IdentityBroadcastReceiver(IdentityController iiIdentityController)
    {
        // retain a reference to the IdentityController object
        this.iIdentityController = iiIdentityController;
        
    }
 
    @Override
    public void onReceive(Context context, Intent intent) 
    { 
        if (iIdentityController != null)
        {
            // pass this intent to the controller
            iIdentityController.onResponse(intent);
        }
    }
}
