package com.zalvidor.nsc.android.identity.adapters;

import com.zalvidor.nsc.android.identity.NetworkUtils;
import com.zalvidor.nsc.android.identity.ReturnCodes;
import com.zalvidor.nsc.android.identity.ServerResponse;
import com.zalvidor.nsc.android.identity.contracts.ServerContract;
import com.zalvidor.nsc.android.identity.tools.ISLogger;

/**
 * Exchanges the refresh token for a token limited to one scope.
 */
public class AppTokenAdapter {

    public static final String TAG = AppTokenAdapter.class.getSimpleName();

    public interface AppTokenAdapterInterface {
        /**
         * Method to obtain the application token from authorization server
         * @param refreshToken device level refresh token to be used for communication with authorization server
         * @param scope is the scope for which the token is being requested
         * @return - the application token
         */
        ServerResponse.Token getAppToken(String refreshToken, String scope) throws ReturnCodes.ReturnCode;
    }

    /**
     * Default class to request app tokens from the server
     */
    public static class DefaultAppTokenAdapter implements AppTokenAdapterInterface {
        @Override
        public ServerResponse.Token getAppToken(String refreshToken, String scope) throws ReturnCodes.ReturnCode {
            ISLogger.v(TAG, "DefaultAppTokenAdapter getAppToken refreshToken "+ ISLogger.sensitiveData(refreshToken) + " scope " + scope );
            // Only null is rejected here. Empty strings are still sent to the server.
            if ( refreshToken == null || scope == null ){
                throw ReturnCodes.createCodeErrorException("refreshToken == null || scope == null");
            }
            ServerResponse serverResponse = NetworkUtils.httpPost(ServerContract.getTokenRequestURI(),
                    ServerContract.createSecondaryTokenRequestParams(refreshToken, scope));
            // Server error responses surface from this extraction, not as a null return.
            return NetworkUtils.extractTokenFromResponse(serverResponse);
        }
    }
}
