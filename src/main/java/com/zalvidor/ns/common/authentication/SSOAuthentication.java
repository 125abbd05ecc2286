/*
 * Adapts the inherited SSOAuthenticator to the IAuthentication contract. Token requests and
 * cancellations are forwarded to the superclass using the context from AndroidResources, and
 * results come back to the caller through a CommonTokenListener.
 */
package com.zalvidor.ns.common.authentication;

import com.zalvidor.nsc.android.common.AndroidResources;
import com.zalvidor.nsc.auth.token.AuthenticationException;
import com.zalvidor.nsc.auth.token.SSOAuthenticator;
import com.zalvidor.nsc.auth.token.TokenListener;
import com.zalvidor.nsc.common.common.auth.CommonTokenListener;
import com.zalvidor.nsc.common.common.auth.IAuthentication;

/**
 * SSOAuthentication is an abstraction on SSOAuthenticator, it implements IAuthentication
 * which use SSOAuthenticator to get OAuth token.
 */
public class SSOAuthentication extends SSOAuthenticator implements IAuthentication {
    @Override
    public void requestToken( final CommonTokenListener listener, final String scope )
            throws AuthenticationException {
        // Wraps the caller's listener so that each token or error callback from the superclass is
        // passed on unchanged, including the same error code and reason.
        final TokenListener tokenListener = new TokenListener() {
            @Override
            public void onTokenReceived( final String token ) {
                listener.onTokenReceived( token );
            }

            @Override
            public void onTokenRequestError( final String errorCode, final String reason ) {
                listener.onTokenRequestError( errorCode, reason );
            }
        };
        // The scope string comes from getScopeFor, which the caller is expected to resolve first.
        super.requestToken( AndroidResources.getContext(), tokenListener, scope );
    }

    @Override
    public void dropTokenRequest() {
        super.dropTokenRequest( AndroidResources.getContext() );
    }

    @Override
    public String getScopeFor( final FeaturesUsingAuthentication feature ) throws Exception {
        String scope;
        // Only location reporting and SIP presence map to a scope. Any other feature throws, so
        // callers get an exception instead of a null scope.
        switch ( feature ) {
            case LOCATION_REPORTING:
                scope = SSOAuthenticator.scopeForLocation();
                break;
            case SIP_PRESENCE:
                scope = SSOAuthenticator.scopeForSipPresence();
                break;
            default:
                throw new Exception( String.format( "No scope available for %s", feature ) );
        }

        return scope;
    }
}
