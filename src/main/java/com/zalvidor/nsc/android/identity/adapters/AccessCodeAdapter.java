package com.zalvidor.nsc.android.identity.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zalvidor.nsc.android.identity.ISApplication;
import com.zalvidor.nsc.android.identity.ReturnCodes;
import com.zalvidor.nsc.android.identity.SettingsStorage;
import com.zalvidor.nsc.android.identity.contracts.ChallengeTypes;
import com.zalvidor.nsc.android.identity.contracts.ServerContract;
import com.zalvidor.nsc.android.identity.tools.ISLogger;
import com.zalvidor.nsc.android.identity.ui.WebViewActivity;

import java.util.concurrent.CountDownLatch;

/**
 * Gets an authorization code by opening a login web view and blocking the calling thread until
 * that view broadcasts a result.
 */
public class AccessCodeAdapter {

    public static final String TAG = AccessCodeAdapter.class.getSimpleName();

    public interface AccessCodeAdapterInterface {
        /**
         * Method to obtain access code from authorization server
         * @return the access code
         */
        String getAccessCode() throws ReturnCodes.ReturnCode;

        void interrupt();

        boolean getPreviousTaskDone();

        /**
         * Method to obtain code challenge
         * @return CodeChallenge object
         */
        ChallengeTypes.CodeChallenge getCodeChallenge() throws ReturnCodes.ReturnCode;
    }

    public static class WebViewAccessCodeAdapter implements AccessCodeAdapterInterface {

        /**
         * Static, so the flag is shared by every instance. It stays false if a call ends by
         * throwing, and the next call then reuses the same code challenge.
         */
        private volatile static boolean isPreviousTaskDone = true;
        private final Context applicationContext = ISApplication.getContext();
        private String accessCode = null;
        private ReturnCodes.ReturnCode webViewReturnCode = null;

        private CountDownLatch webViewLatch = new CountDownLatch(1);
        private ChallengeTypes.CodeChallenge codeChallenge = null;

        public boolean getPreviousTaskDone() {
            return isPreviousTaskDone;
        }

        /**
         * Method to obtain access code from authorization server, using this method from different
         * threads may lead to undefined behavior
         * @return the access code
         */
        @Override
        public String getAccessCode() throws ReturnCodes.ReturnCode {
            ISLogger.v(TAG, "getAccessCode ");
            // Runs on the main thread. It fills the fields read after await(), then releases the
            // waiting thread.
            BroadcastReceiver accessCodeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    accessCode = intent.getStringExtra("code");
                    String userName;

                    // Store the username if provided by the server
                    webViewReturnCode = (ReturnCodes.ReturnCode) intent.getParcelableExtra("return_code");
                    if (((userName = intent.getStringExtra("user_name"))!= null) &&
                            (!TextUtils.isEmpty(userName))) {
                        SettingsStorage.getInstance().storeUserName(userName);
                    }
                    ISLogger.v(TAG, "Response from WebView received");
                    webViewLatch.countDown();
                }
            };


            // A latch that has already been counted down would not block, so a fresh one is made
            // for each new wait.
            if (webViewLatch == null || webViewLatch.getCount() == 0) {
                webViewLatch = new CountDownLatch(1);
            }
            accessCode = null;
            webViewReturnCode = null;

            // If the previous call never completed, its challenge is kept. A code the server
            // issues for that login must be redeemed with the same challenge.
            if ( !isPreviousTaskDone && codeChallenge != null ) {
                //ongoing task has not finished, most likely interrupted, avoid code challenge overwrite
                ISLogger.v(TAG, "Previous task has not been finished. Keep previous code challange active...");
            } else {
                codeChallenge = new ChallengeTypes.PlainCodeChallenge();
            }

            // Register broadcast receiver that will be receiving messages from the web view
            LocalBroadcastManager.getInstance(applicationContext).registerReceiver(accessCodeReceiver,
                    new IntentFilter("ACCESS_CODE_RESPONSE"));

            // Open web view activity for the user log in
            showWebView(ServerContract.nextSessionId(), codeChallenge);

            isPreviousTaskDone = false;
            try {
                // Wait for the signal from this latch when the access code is received from the web view
                ISLogger.v(TAG, "Awaiting access code from WebView...");
                // Blocks until a broadcast arrives or interrupt() counts the latch down. After an
                // interrupt, accessCode may still be null.
                webViewLatch.await();

                String accessCodeSensitiveData = ISLogger.sensitiveData(accessCode);
                ISLogger.v(TAG, "Access code or error received: accessCode=" + accessCodeSensitiveData +
                        "; webViewReturnCode=", webViewReturnCode);
            } catch (InterruptedException e) {
                ISLogger.v(TAG, "Count down latch was interrupted", e);
                //catch here to make sure the broad caster unregister does not get lost
                throw ReturnCodes.createTokenRequestInterruptedException();
            } finally {
                // Release the receiver
                LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(accessCodeReceiver);
            }

            // No code: a return code sent by the web view is thrown, which leaves
            // isPreviousTaskDone false. Otherwise null is returned, which is also the result after
            // interrupt().
            if (TextUtils.isEmpty(accessCode)) {
                if (webViewReturnCode != null) {
                    throw webViewReturnCode;
                }
                isPreviousTaskDone = true;
                return null;
            }

            isPreviousTaskDone = true;
            return accessCode;
        }

        @Override
        public void interrupt() {
            // Releases a thread blocked in getAccessCode() without waiting for the web view.
            if (webViewLatch != null) {
                webViewLatch.countDown();
            }

            // Sending intent to request webview to close
            LocalBroadcastManager.getInstance(applicationContext)
                    .sendBroadcast(new Intent("CLOSE_WEBVIEW"));
        }

        @Override
        public ChallengeTypes.CodeChallenge getCodeChallenge() throws ReturnCodes.ReturnCode {
            return codeChallenge;
        }

        /**
         * Launch web view activity
         * @param currentSessionID
         * @param codeChallenge
         */
        private static void showWebView(String currentSessionID, ChallengeTypes.CodeChallenge codeChallenge) throws ReturnCodes.ReturnCode {
            Context applicationContext = ISApplication.getContext();
            String authenticationUrl = ServerContract.getAccessCodeRequestURI(currentSessionID, codeChallenge);
            ISLogger.v(TAG, "showWebView currentSessionID " + currentSessionID +" codeChallenge " + codeChallenge);
            // Open web view activity for the user log in
            Intent needPrimaryTokenIntent = new Intent(applicationContext, WebViewActivity.class);
            needPrimaryTokenIntent.putExtra("SESSION_ID", currentSessionID);
            needPrimaryTokenIntent.putExtra("AUTHENTICATION_URL", authenticationUrl);
            // Required because the activity is started from the application context rather than
            // from an activity.
            needPrimaryTokenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applicationContext.startActivity(needPrimaryTokenIntent);
        }
    }
}
