/*
 * Provides the public identity client by passing a fixed service component to the superclass. Each
 * call is then forwarded to an ITokenService obtained from that connection's binder.
 * RemoteException becomes a fallback result: getToken returns an unknown-error TokenResponse with
 * a null token, and the other two calls return false. A registered callback is wrapped in a binder
 * stub, so the service can invoke it from another process.
 */
package com.zalvidor.cs.internal.identity;

import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;

import com.zalvidor.cs.identity.IdentityCallback;
import com.zalvidor.cs.identity.IdentityClient;
import com.zalvidor.cs.identity.TokenResponse;
import com.zalvidor.cs.internal.ConvergedServicesClientImpl;

/**
 * Identity Client for service bindings.
 */
public class IdentityClientImpl extends ConvergedServicesClientImpl implements IdentityClient
{

    /**
     * Creates a client bound to the identity token service.
     * 
     * @param context 
     *          Application's context
     */
    public IdentityClientImpl(Context context)
    {
        // Package and class of the identity service that the superclass connection targets.
        super(context,
              new ComponentName("com.zalvidor.nsc.android",
                         "com.zalvidor.nsc.android.identity.TokenService"));
    }
    
    @Override
    public int getStatus()
    {
        return super.getStatus();
    }

    @Override
    public TokenResponse getToken(final String scope)
    {
        try
        {
            // The interface is looked up again from the current binder on each call, not kept in a
            // field.
            return getTokenService().getToken(scope);
        }
        catch(RemoteException e)
        {
            // connection with the service has been dropped
            return new TokenResponse(TokenResponse.RESPONSE_UNKNOWN_ERROR, null);
        }
    }

    @Override
    public boolean isUserLoggedIn()
    {
        try
        {
            return getTokenService().isUserLoggedIn();
        }
        catch(RemoteException e)
        {
            // connection with the service has been dropped
        }
        return false;
    }

    @Override
    public boolean registerIdentityCallback(final IdentityCallback callback)
    {
        
        try
        {

            // Adapts the public callback into a binder object the service can call across
            // processes. Each registration creates a new stub, so registering the same callback
            // twice sends two distinct binders.
            IIdentityCallback stub = new IIdentityCallback.Stub() 
            {
                @Override
                public void onUserLoggedIn() throws RemoteException 
                {
                    callback.onUserLoggedIn();      
                }
                @Override
                public void onUserLoggedOut() throws RemoteException 
                {
                    callback.onUserLoggedOut(); 
                }
            };
            
            return getTokenService().registerIdentityCallback(stub);
        }
        catch (RemoteException e) {
            // connection with the service has been dropped
        }

        return false;
    }
  
    private ITokenService getTokenService()
    {
        // asInterface returns the local object when the service is in-process, and a new Proxy
        // otherwise.
        return ITokenService.Stub.asInterface(getConnection().getBinder());
    }
}
