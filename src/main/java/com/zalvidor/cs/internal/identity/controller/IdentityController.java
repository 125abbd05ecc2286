package com.zalvidor.cs.internal.identity.controller;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import com.zalvidor.cs.internal.identity.broadcastreceiver.IdentityBroadcastReceiver;
import com.zalvidor.cs.internal.identity.interfaces.IIdentityClient;
import com.zalvidor.cs.internal.identity.model.LogoffResponse;
import com.zalvidor.cs.internal.identity.model.TokenRequest;
import com.zalvidor.cs.internal.identity.model.TokenResponse;

/**
 * This class is responsible for Initializing and Uninitializing the framework
 * for identity.  It supports registering for receipt and sending of the
 * provided models to the identity service.
 */
public class IdentityController 
{
   private Context applicationContext = null;
   private IdentityBroadcastReceiver identityBroadcastReceiver = null;
   private IIdentityClient iIdentityClient = null;
   private boolean isInitialized = false;
   
   /**
    * Default constructor
    */
   public IdentityController()
   {
   }
   
    /**
    * Initialize for registration of specific receipt broadcasts.
    */
   public synchronized void initialize(Context oApplicationContext, IIdentityClient iiIdentityClient)
   {
       if ((isInitialized == false) && (oApplicationContext != null))
       {   
           // retain the Application Context for registering 
           // and unregistering the Broadcast Receiver
           this.applicationContext = oApplicationContext;
           
           // retain the client callback details
           this.iIdentityClient = iiIdentityClient;
           
           if (identityBroadcastReceiver == null)
           {
               // create a new Broadcast Receiver object to take control of
               // all received broadcasts
               identityBroadcastReceiver = new IdentityBroadcastReceiver(this);
               
               IntentFilter                 identityFilter =
                   new IntentFilter();
               
               identityFilter.addAction("com.zalvidor.nsc.android.identity.TOKEN_RESPONSE");
               identityFilter.addAction("com.zalvidor.nsc.android.identity.LOGOFF_RESPONSE");
               identityFilter.addAction("com.zalvidor.nsc.android.identity.LOGGEDON_NOTIFICATION");
               identityFilter.addAction("com.zalvidor.nsc.android.identity.LOGGEDOFF_NOTIFICATION");

               //apply the detailed filter settings to the broadcast receiver 
               //and implement all broadcast reception control from this point;
               //only senders holding the identity app's permission reach it
               applicationContext.registerReceiver(identityBroadcastReceiver, 
                                               identityFilter, "com.zalvidor.nsc.android.permission.SEND_CLIENT_RESPONSES", null, Context.RECEIVER_EXPORTED);
           }
           
           isInitialized = true;
       }
   }

   /**
    * Uninitialize from registration of specific receipt broadcasts.
    */
   public synchronized void uninitialize()
   {
       if ((isInitialized == true) && 
           (applicationContext != null))
       {
           if (identityBroadcastReceiver != null)
           {
               applicationContext.unregisterReceiver(identityBroadcastReceiver);
               identityBroadcastReceiver = null;
           }
           
           applicationContext = null;
           
           isInitialized = false;
       }
   }
   
   /**
    * Returns whether the controller has been initialized.
    */
   public synchronized boolean isInitialized()
   {
       return isInitialized;
   }
   
   /**
    * TokenRequest : Function that sends Identity Token Request to the Identity Service 
    * @param tokenRequest Object of type TokenRequest that has all the members required to communicate 
    * with the Identity service. 
    */ 
    public synchronized void tokenRequest(final TokenRequest tokenRequest) 
    { 
       Intent intentTokenRequest = new Intent("com.zalvidor.nsc.android.identity.TOKEN_REQUEST"); 
       if (applicationContext != null)
       {
          intentTokenRequest.setPackage("com.zalvidor.nsc.android"); 
          intentTokenRequest.setAction("com.zalvidor.nsc.android.identity.TOKEN_REQUEST"); 
          intentTokenRequest.putExtra("package", applicationContext.getPackageName()); 
          intentTokenRequest.putExtra("scope", tokenRequest.getScope()); 
          intentTokenRequest.putExtra("credentials", tokenRequest.getCredentials());
          try
          {

              if (applicationContext.startService(intentTokenRequest) == null)
              {
                 iIdentityClient.tokenResponse(new TokenResponse("", "Identity service did not start.  Please ensure you have the correct version installed", "1000"));
              }
          }
          catch(Exception ex)
          {
              // failed to start service
              iIdentityClient.tokenResponse(new TokenResponse("", ex.getMessage(), "1001"));
          }
       }
       else if (iIdentityClient != null)
       {
         iIdentityClient.tokenResponse(new TokenResponse("", "Application Context is null.  Please call initialize with valid Application Context", "1002"));
       }
    } 

    /**
     * LogOff Request : Identity LogOff Request sent with this call.
     * 
     */
    public synchronized void logOffRequest() 
    { 
         Intent intentLogOff = new Intent("com.zalvidor.nsc.android.identity.LOGOFF_REQUEST"); 
         if (applicationContext != null)
         {
            intentLogOff.setPackage("com.zalvidor.nsc.android"); 
            intentLogOff.setAction("com.zalvidor.nsc.android.identity.LOGOFF_REQUEST"); 
            intentLogOff.putExtra("package",applicationContext.getPackageName()); 
            try
            {
                if (applicationContext.startService(intentLogOff) == null)
                {
                    iIdentityClient.logOffResponse(new LogoffResponse("Identity service did not start.  Please ensure you have the correct version installed", "1000"));
                }
            }
            catch(Exception e)
            {
                iIdentityClient.logOffResponse(new LogoffResponse(e.getMessage(), "1001"));
            }
         }
         else if (iIdentityClient != null)
         {
            iIdentityClient.logOffResponse(new LogoffResponse("Application Context is null.  Please call initialize with valid Application Context", "1002"));
         }
    } 
    
    /**
     * Dispatches a response or notification intent from the identity service to the client.
     * 
     * @param intent Object that will provide extent of data from the invoking mechanism. 
     */
    public synchronized void onResponse(final Intent intent)
    {

        if ((intent != null) && (iIdentityClient != null))
        {
       
            String sAction = intent.getAction();

            if ((sAction != null) && (iIdentityClient != null))
            {
                if (sAction.equals("com.zalvidor.nsc.android.identity.TOKEN_RESPONSE"))
                {

                    TokenResponse tokenResponse = 
                        new TokenResponse(this.getData("token", intent), 
                                          this.getData("message", intent), 
                                          this.getData("retcode", intent)); 
                    
                    // notify the client
                    iIdentityClient.tokenResponse(tokenResponse);
                        
                }
                else if (sAction.equals("com.zalvidor.nsc.android.identity.LOGOFF_RESPONSE"))
                {

                    LogoffResponse logoffResponse = 
                        new LogoffResponse(this.getData("message", intent), 
                                           this.getData("retcode", intent)); 
                    
                    // notify the client
                    iIdentityClient.logOffResponse(logoffResponse);
                        
                }
                else if (sAction.equals("com.zalvidor.nsc.android.identity.LOGGEDON_NOTIFICATION"))
                {
                    // try to notify the client
                    iIdentityClient.loggedOn();
                }
                else if (sAction.equals("com.zalvidor.nsc.android.identity.LOGGEDOFF_NOTIFICATION"))
                {
                    // try to notify the client
                    iIdentityClient.loggedOff();
                }
            }
        } 
    } 

    private final String getData(String sDataTag, Intent intent)
    {
        return ((intent != null) ? (intent.getStringExtra(sDataTag)) :
                                   ("")); 
    }


    /**
     * Decodes the Base64 body (the second dot-separated part) of an encoded token.
     */     
    public static final String decodeData (final String sEncodedData)
    {
        String sDecodedData = "";
        byte[] byDecodedData = null;
       
        if (sEncodedData != null)
        {
            //split the token into header, body and signature 
            String[] aEncoded = sEncodedData.split("\\."); 
            //the body is in the middle; without it there is nothing to decode
            if ((aEncoded != null) && (aEncoded.length > 1))
            {
                byDecodedData = Base64.decode(aEncoded[1], Base64.URL_SAFE); 
                if (byDecodedData != null)
                {
                    sDecodedData = new String(byDecodedData); 
                }
            }
        }
        
        return sDecodedData;  
    }
}
