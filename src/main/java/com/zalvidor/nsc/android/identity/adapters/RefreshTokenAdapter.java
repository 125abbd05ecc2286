/*
 * Obtains the device refresh token from the token endpoint in one of two ways.
 * DefaultRefreshTokenAdapter gets an access code through the web view adapter and posts it with
 * that adapter's code challenge, while NoUiRefreshTokenAdapter posts a stored username and
 * password. Both block the calling thread and cancel the same way: interrupt() sets a volatile
 * flag that getRefreshToken checks before and after the POST, so an interrupted call returns null.
 * checkIfPreviousTaskDone tells callers whether an earlier request is still in progress.
 */
package com.zalvidor.nsc.android.identity.adapters;

import com.zalvidor.nsc.android.identity.NetworkUtils;
import com.zalvidor.nsc.android.identity.ReturnCodes;
import com.zalvidor.nsc.android.identity.ServerResponse;
import com.zalvidor.nsc.android.identity.SettingsStorage;
import com.zalvidor.nsc.android.identity.contracts.ChallengeTypes;
import com.zalvidor.nsc.android.identity.contracts.ServerContract;
import com.zalvidor.nsc.android.identity.tools.ISLogger;

import java.net.HttpURLConnection;

public class RefreshTokenAdapter {

    public static final String TAG = RefreshTokenAdapter.class.getSimpleName();

    public interface RefreshTokenAdapterInterface {
        /**
         * Method to obtain refresh tokens for the device
         * @return Refresh token string
         */
        String getRefreshToken() throws ReturnCodes.ReturnCode;

        /**
         * Method to interrupt an ongoing refresh token request
         */
        void interrupt();

        boolean checkIfPreviousTaskDone();
    }

    /**
     * Default class to use by a block of the code that wants to obtain a refresh token
     * it should start the activity that displays webpage for username/password input
     */
    public static class DefaultRefreshTokenAdapter implements RefreshTokenAdapterInterface {

        /**
         * Static, so all DefaultRefreshTokenAdapter instances drive the same web view adapter, and
         * checkIfPreviousTaskDone reports that adapter's static progress flag rather than
         * per-instance state.
         */
        private static AccessCodeAdapter.AccessCodeAdapterInterface accessCodeAdapter = new AccessCodeAdapter.WebViewAccessCodeAdapter();
        private volatile boolean isRequestInterrupted = false;
        private HttpURLConnection httpURLConnection = null;

        @Override
        public String getRefreshToken() throws ReturnCodes.ReturnCode {
            ISLogger.v(TAG, "getRefreshToken ()");
            String refreshToken = null;
            // Cleared at the start so an interrupt from an earlier request does not cancel this
            // one; an interrupt that arrives during this call still does.
            isRequestInterrupted = false;
            // Blocks until the web view answers or interrupt() releases its latch. After an
            // interrupt it returns null, and the flag then skips the POST.
            String accessCode = accessCodeAdapter.getAccessCode();
            // Read after getAccessCode so it is the same challenge that went into the web view
            // request which produced this access code.
            ChallengeTypes.CodeChallenge codeChallenge = accessCodeAdapter.getCodeChallenge();
            ISLogger.v(TAG, "getRefreshToken () accessCode " + ISLogger.sensitiveData(accessCode));
            ISLogger.v(TAG, "getRefreshToken () codeChallenge " + codeChallenge);
            if (!isRequestInterrupted){
                ServerResponse serverResponse =  NetworkUtils.httpPost(ServerContract.getTokenRequestURI(),
                        ServerContract.getPrimaryTokenRequestParams(accessCode, codeChallenge));
                // Checked again after the POST, so if interrupt() ran while the request was in
                // flight, the response is dropped and null is returned.
                if (!isRequestInterrupted) {
                    refreshToken = NetworkUtils.extractTokenFromResponse(serverResponse).refreshToken;
                }
            }
            return refreshToken;
        }

        @Override
        public void interrupt() {
            isRequestInterrupted = true;
            accessCodeAdapter.interrupt();
            if(httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        @Override
        public boolean checkIfPreviousTaskDone() {
            return accessCodeAdapter.getPreviousTaskDone();
        }
    }

    /**
     * Class to obtain a refresh token with a given username and password, without showing any UI
     */
    public static class NoUiRefreshTokenAdapter implements RefreshTokenAdapterInterface {

        private String mUsername;
        private String mPassword;
        private volatile boolean isRequestInterrupted = false;
        private HttpURLConnection httpURLConnection = null;
        /**
         * Starts true so checkIfPreviousTaskDone reports no pending work before the first request;
         * it is false only while getRefreshToken runs.
         */
        private volatile  boolean isRequestDone = true; // default is true

        /**
         * The credentials are kept for the instance's lifetime and sent again on each
         * getRefreshToken call.
         */
        public NoUiRefreshTokenAdapter(String username, String password) {
            mUsername = username;
            mPassword = password;
        }

        @Override
        public String getRefreshToken() throws  ReturnCodes.ReturnCode {
            ISLogger.v(TAG, "getRefreshToken ()");
            String refreshToken = null;
            isRequestDone = false;
            isRequestInterrupted = false;

            try {
                if (!isRequestInterrupted){
                    ServerResponse serverResponse =  NetworkUtils.httpPost(ServerContract.getTokenRequestURI(),
                            ServerContract.getPasswordPrimaryTokenRequestParams(mUsername, mPassword));
                    if (!isRequestInterrupted) {
                        refreshToken = NetworkUtils.extractTokenFromResponse(serverResponse).refreshToken;
                        // Set here after a token was extracted; the finally block and interrupt()
                        // also set it, so a failed request does not leave the flag false.
                        isRequestDone = true;

                        // Store the username
                        if( mUsername != null ) {
                            // The username is saved only after a token was extracted and the call
                            // was not interrupted.
                            SettingsStorage.getInstance().storeUserName( mUsername );
                        }
                    }
                }
            } finally {
                isRequestDone = true;
            }
            return refreshToken;
        }

        @Override
        public void interrupt() {
            isRequestInterrupted = true;
            // Marks the request done at once, so checkIfPreviousTaskDone returns true even while
            // the interrupted getRefreshToken is still blocked in httpPost.
            isRequestDone = true;
            if(httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        @Override
        public boolean checkIfPreviousTaskDone() {
            return isRequestDone;
        }
    }

}
