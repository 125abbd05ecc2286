/*
 * Implements a binder contract through which a client asks an identity service for a token for a
 * scope, asks whether a user is logged in, and registers a login/logout callback. On the client
 * side, Proxy turns each call into a Parcel transaction sent over an IBinder. On the service side,
 * Stub.onTransact reads that Parcel, calls the abstract method a subclass provides, and writes the
 * result back. The Proxy's write order and the Stub's read order must match exactly. Both sides
 * must also agree on the descriptor string and on the three transaction codes, which are
 * FIRST_CALL_TRANSACTION plus 0, 1 and 2.
 */
package com.zalvidor.cs.internal.identity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.zalvidor.cs.identity.TokenResponse;

/**
 * Interface definition that may be used for inter-process communication between
 * remote objects.
 */
            public interface ITokenService extends IInterface
    {
    /**
    * Requests an authentication & access token for a supplied scope.
    */
            public TokenResponse getToken(String scope) throws RemoteException;

    /**
    * Responds to a request for user logged status from identity core
    */
            public boolean isUserLoggedIn() throws RemoteException;

    /**
    * Register a callback with identity core
    */
            public boolean registerIdentityCallback(IIdentityCallback callback) throws RemoteException;

    /** Local-side IPC implementation stub class. */
            public abstract static class Stub extends Binder implements ITokenService
        {
                /**
                 * Interface token with two roles: Proxy writes it at the head of each request and
                 * Stub checks it, and asInterface uses it as the key to find a same-process
                 * implementation.
                 */
                private static final java.lang.String DESCRIPTOR =
                    "com.zalvidor.cs.internal.identity.ITokenService";
        
                /** Construct the stub and attach it to the interface. */
                public Stub()
            {
            
                // Registering this object under DESCRIPTOR makes queryLocalInterface on its own
                // binder return it, so asInterface can skip the proxy when caller and service
                // share a process.
                this.attachInterface(this, 
                                    DESCRIPTOR);
                }
            
                /**
                 * Cast an IBinder object into an ITokenService interface, generating
                 * a proxy if needed.
                 */
                public static ITokenService asInterface(IBinder obj)
                {
                
                // A null binder, for example one from a connection that has not been made, yields
                // a null interface rather than a Proxy.
                if (obj == null)
                {
                    return null;
                }
                
                IInterface iin =
                    obj.queryLocalInterface(DESCRIPTOR);
                
                // A local implementation is returned as is, so its methods run as plain Java calls
                // with no parceling.
                if (iin != null && iin instanceof ITokenService)
                {
                    return (ITokenService) iin;
                    }
                
                    // A remote binder is wrapped in a new Proxy on every call; no proxy is cached
                    // here.
                    return new ITokenService.Stub.Proxy(obj);
                }
            
                /** {@inheritDoc} */
                @Override
                public IBinder asBinder()
            {
                
                    return this;
                }
            
                /**
                 * Decodes one incoming call by its code, runs the matching method, and writes the
                 * reply; returning true tells the binder the code was handled.
                 */
                @Override
                public boolean onTransact(int code, 
                                          android.os.Parcel data, 
                                          android.os.Parcel reply, 
                                          int flags) throws RemoteException
                {
                
                switch (code)
                {
                // The system's descriptor query is answered with DESCRIPTOR, without checking an
                // interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getToken:
                {
                    // Rejects a request whose leading token is not DESCRIPTOR;
                    // Parcel.enforceInterface throws SecurityException on a mismatch.
                    data.enforceInterface(DESCRIPTOR);
                    
                    String arg0 = data.readString();
                    TokenResponse _result = this.getToken(arg0);
                    // The no-exception marker must come before the result, because Proxy calls
                    // readException before it reads anything else.
                    reply.writeNoException();
                    // A leading int marks whether a result follows: 1 means the TokenResponse
                    // fields follow, 0 means null. Proxy reads the same flag to decide whether to
                    // unparcel.
                    if ((_result != null))
                    {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 
                                              Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                    {
                        reply.writeInt(0);
                    }
                    return true;
                    }
                case TRANSACTION_isUserLoggedIn:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isUserLoggedIn();
                    reply.writeNoException();
                    // Booleans travel as ints, with true as 1 and false as 0; Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                    }
                case TRANSACTION_registerIdentityCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    
                    // The caller's binder is turned back into a callback interface; a null binder
                    // gives a null callback, which is passed to the implementation unchanged.
                    IIdentityCallback arg0 = IIdentityCallback.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.registerIdentityCallback(arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                    }
                }
                    
                // Codes not handled above go to Binder's default handling.
                return super.onTransact(code, 
                                        data, 
                                        reply, 
                                        flags);
                }
            
                /** Proxy class. */
                    private static class Proxy implements ITokenService
                {
                        /**
                         * Binder for the remote service; each proxied call is sent through it.
                         */
                        private IBinder mRemote;
                
                        Proxy(IBinder remote)
                    {
                    mRemote = remote;
                    }
                
                /** {@inheritDoc} */
                @Override
                        public IBinder asBinder()
                    {
                    return mRemote;
                    }
                
                public java.lang.String getInterfaceDescriptor()
                    {
                    return DESCRIPTOR;
                    }
                
                /**
                 * Requests an authentication & access token for a supplied scope.
                 */
                @Override
                        public TokenResponse getToken(String scope) throws RemoteException
                    {
                    // Both parcels come from the system pool and are returned in the finally
                    // block, including when transact or readException throws.
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    TokenResponse _result;
                    try
                    {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeString(scope);
                        // Flags 0 make the call synchronous, so it blocks until the service has
                        // written its reply.
                        mRemote.transact(Stub.TRANSACTION_getToken, 
                                         _data, 
                                         _reply, 
                                         0);
                        // If the service side threw, the exception it wrote into the reply is
                        // rethrown here, before any result is read.
                        _reply.readException();
                        // Reads the presence flag the Stub wrote; a 0 gives a null TokenResponse
                        // rather than an attempt to read fields.
                        if ((0 != _reply.readInt()))
                        {
                            _result = TokenResponse.CREATOR.createFromParcel(_reply);
                        }
                        else
                        {
                            _result = null;
                        }
                    }
                    finally
                    {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                    }
                
                /**
                 * Responds to a request for user logged status from identity core
                 */
                @Override
                        public boolean isUserLoggedIn() throws RemoteException
                    {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    boolean _result;
                    try
                    {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        mRemote.transact(Stub.TRANSACTION_isUserLoggedIn, 
                                         _data, 
                                         _reply, 
                                         0);
                        _reply.readException();
                        // Any nonzero int becomes true.
                        _result = (0 != _reply.readInt());
                    }
                    finally
                    {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                    }
                
                /**
                 * Register a callback with identity core
                 */
                @Override
                        public boolean registerIdentityCallback(IIdentityCallback callback) throws RemoteException
                    {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    boolean _result;
                    try
                    {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        // A null callback is sent as a null binder. On the Stub side this becomes
                        // a null IIdentityCallback.
                        _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : null));
                        mRemote.transact(Stub.TRANSACTION_registerIdentityCallback, 
                                         _data, 
                                         _reply, 
                                         0);
                        _reply.readException();
                        _result = (0 != _reply.readInt());
                    }
                    finally
                    {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                    }
                }
            
                /**
                 * Transaction code for getToken.
                 */
                static final int TRANSACTION_getToken = (IBinder.FIRST_CALL_TRANSACTION + 0);
            
                /**
                 * Transaction code for isUserLoggedIn.
                 */
                static final int TRANSACTION_isUserLoggedIn = (IBinder.FIRST_CALL_TRANSACTION + 1);
            
                /**
                 * Transaction code for registerIdentityCallback.
                 */
                static final int TRANSACTION_registerIdentityCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
            }
        }
