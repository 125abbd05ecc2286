package com.zalvidor.cs.internal.identity.service;

import android.content.Context;

import com.zalvidor.cs.internal.identity.controller.IdentityController;
import com.zalvidor.cs.internal.identity.interfaces.IIdentityClient;
import com.zalvidor.cs.internal.identity.model.TokenRequest;

/**
 * Service for IdID that allows getting an access token based
 * on scope. All functionality is provided
 * by @see IdentityController.
 *
 * tokenRequest() Client calls the service to request an access
 * token
 *
 * logOffRequest() Client calls the service to log itself off
 */
public class IdentityService
{

	private static final String TAG = Class.class.getSimpleName();

    /**
     * Created at construction and never reassigned in this class. The null checks below only keep
     * each method from throwing; every call is a plain delegation.
     */
    private IdentityController iIdentityController = new IdentityController();

    /**
     * Passes functionality on to the controller
     */
    public void initialize(Context oApplicationContext, IIdentityClient iiIdentityClient)
    {
        if (iIdentityController != null)
        {
            // Calls made before initialize are still passed on. Whether they are accepted is up to
            // the controller.
            iIdentityController.initialize(oApplicationContext, iiIdentityClient);
        }
   }

    /**
     * Passes functionality on to the controller
     */
    public void uninitialize()
    {
        if (iIdentityController != null)
        {
            iIdentityController.uninitialize();
        }
    }
    
    /**
     * Returns whether or not the controller is initialized
     */
    public boolean isInitialized()
    {
        // Reports false instead of throwing when there is no controller.
        return ((iIdentityController != null) ? iIdentityController.isInitialized() : false);
    }

    /**
     * Passes functionality on to the controller
     */
    public void tokenRequest(TokenRequest oReq)
    {
        if (iIdentityController != null)
        {
            iIdentityController.tokenRequest(oReq);
        }
    }

    /**
     * Passes functionality on to the controller
     */
    public void logOffRequest()
    {
        if (iIdentityController != null)
        {
            iIdentityController.logOffRequest();
        }
    }
}
