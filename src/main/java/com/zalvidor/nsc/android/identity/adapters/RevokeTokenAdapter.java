package com.zalvidor.nsc.android.identity.adapters;

import com.zalvidor.nsc.android.identity.NetworkUtils;
import com.zalvidor.nsc.android.identity.ReturnCodes;
import com.zalvidor.nsc.android.identity.ServerResponse;
import com.zalvidor.nsc.android.identity.contracts.ServerContract;

/**
 * Asks the server to invalidate a refresh token.
 */
public class RevokeTokenAdapter {

    public static final String TAG = RevokeTokenAdapter.class.getSimpleName();

    public interface RevokeTokenAdapterInterface {

        /**
         * Method to revoke tokens
         * @param token refresh token string to be revoked
         * @return  a response from the server
         */
        ServerResponse revokeToken(String token) throws ReturnCodes.ReturnCode;
    }

    /**
     * Default class to revoke a token
     */
    public static class DefaultRevokeTokenAdapter implements RevokeTokenAdapterInterface {
        @Override
        public ServerResponse revokeToken(String refreshToken) throws ReturnCodes.ReturnCode {
            // Only null is rejected. An empty token is still posted.
            if (refreshToken == null ){
                throw ReturnCodes.createCodeErrorException("refreshToken == null");
            }
            // Returns the raw server response, so the caller must check whether the revoke
            // succeeded.
            return  NetworkUtils.httpPost(ServerContract.getTokenRevokeURI(),
                        ServerContract.createRevokeRefreshTokenRequestParams(refreshToken));
        }
    }
}
