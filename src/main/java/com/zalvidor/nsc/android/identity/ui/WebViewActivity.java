/*
 * Shows a login web page in a WebView and turns its outcome into one ACCESS_CODE_RESPONSE local
 * broadcast before finishing. The caller supplies SESSION_ID and AUTHENTICATION_URL extras. The
 * page ends the flow by navigating to a "napps" URL whose state must equal the session ID. Its
 * code becomes the access code, and an error parameter becomes a not-authorized result. Failure
 * paths report their own return code: a missing extra, SSL or network errors, the first-page
 * timeout and loss of window focus. Every exit goes through returnInfoAndFinish, whose atomic flag
 * lets only the first result be sent. The CLOSE_WEBVIEW receiver clears that flag to close the
 * screen without sending anything.
 */
package com.zalvidor.nsc.android.identity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvidor.nsc.android.identity.R;
import com.zalvidor.nsc.android.identity.ReturnCodes;
import com.zalvidor.nsc.android.identity.tools.ISLogger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * WebView activity with web-app
 */
public class WebViewActivity extends Activity {
    /**
     * Tag for log messages
     */
    private static final String TAG = "IdentityClient." + WebViewActivity.class.getSimpleName();
    /**
     * Whether the result still has to be returned
     */
    private final AtomicBoolean shouldReturnResponse = new AtomicBoolean(true);
    /**
     * WebView showing the login page
     */
    private WebView webView = null;
    /**
     * Client handling the WebView events
     */
    private WebViewClient webViewClient = null;
    /**
     * Entered User Name
     */
    private String enteredUserName = null;
    /**
     * Cookie manager to store cookie for webview
     */
    private CookieManager cookieManager = CookieManager.getInstance();
    /**
     * JavaScript to retrieve the username.
     */
    private static final String RETRIEVE_USERNAME_FROM_WEBFORM_JS = "javascript:(function() {" +
            "user_name_field = document.getElementById('username');" +
            "Android.setUserName(user_name_field.value);" +
            "if ((user_name_field === null) || (typeof(window.postOk) !== 'function')) {" +
            "return;" +
            "}" +
            "postOkInitial = window.postOk;window.postOk = function() {" +
            "Android.setUserName(user_name_field.value);postOkInitial();}" +
            "})();";
    /**
     * Timeout for loading a page, in milliseconds
     */
    public static final int WEBVIEW_TIMEOUT_MS = 20000;

    /**
     * Receiver that silently closes the WebView
     * when the close broadcast arrives
     */
    private BroadcastReceiver closeWebViewReceiver = new BroadcastReceiver() {

        // Clearing the flag before finish makes any later returnInfoAndFinish call a no-op, so no
        // response is broadcast for this close.
        @Override
        public void onReceive(Context context, Intent intent) {
            ISLogger.v(TAG, "CLOSE_WEB_VIEW intent arrived, silently closing the WebView");
            shouldReturnResponse.getAndSet(false);
            finish();
        }
    };

    /**
     * Guards the first page load: it sleeps WEBVIEW_TIMEOUT_MS (20000 ms) and reports a connection
     * timeout unless onPageFinished or returnInfoAndFinish has cancelled it first. cancel(true)
     * interrupts the sleep. In that case isCancelled() is true and nothing is reported. An
     * interrupt that comes without cancellation is reported as a code error instead.
     */
    private AsyncTask<Void, Void, Void> timeoutTask = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                ISLogger.v(TAG, "Timeout task started");
                Thread.sleep(WEBVIEW_TIMEOUT_MS);
                if (!isCancelled()) {
                    returnInfoAndFinish(ReturnCodes.createConnectionTimeoutException(), null);
                }
            } catch (InterruptedException e) {
                ISLogger.v(TAG, "Timeout was interrupted, assuming cancel()");
                if (!isCancelled()) {
                    returnInfoAndFinish(ReturnCodes.createCodeErrorException(e), null);
                }
            }
            return null;
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ISLogger.v(TAG, "onCreate()");
        webView = new WebView(this);
        webView.setBackgroundColor(getResources().getColor(R.color.web_view_default_bg));
        setContentView(webView);

        // Force the WebView to not load cache.
        WebSettings settings = webView.getSettings();
        // JavaScript must stay enabled, because the username capture script and the "Android"
        // interface depend on it. Saved form data and caches are turned off for the login page.
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setSaveFormData(false);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setAppCacheEnabled(false);
        }

        final String currentSessionID = getIntent().getStringExtra("SESSION_ID");
        String authenticationUrl = getIntent().getStringExtra("AUTHENTICATION_URL");
        // Without both extras there is nothing to load or verify against, so the activity reports
        // an invalid session ID and returns before any client or page is set up.
        if (TextUtils.isEmpty(currentSessionID) || TextUtils.isEmpty(authenticationUrl)) {
            returnInfoAndFinish(ReturnCodes.createInvalidSessionIDException(currentSessionID), null);
            return;
        }

        // Init Web Client.
        webViewClient = new WebViewClient() {
            // Returning true stops the WebView from loading the URL itself. That happens for every
            // "napps" URL, and all other schemes return false and load normally. A "napps" URL
            // with a matching state but neither code nor error is swallowed without any result.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = true;
                Uri uri = Uri.parse(url);
                ISLogger.v(TAG, "shouldOverrideUrlLoading(): " + ISLogger.sensitiveData(url));
                if (uri != null && uri.getScheme() != null && uri.getScheme().equals("napps")) {
                    ISLogger.v(TAG, "shouldOverrideUrlLoading(): Application specific proto detected: "
                            + ISLogger.sensitiveData(url));
                    String state = uri.getQueryParameter("state");

                    // TextUtils.equals treats two nulls as equal, but currentSessionID is known to
                    // be non-empty here, so a missing state parameter always counts as a mismatch.
                    if (!TextUtils.equals(currentSessionID, state)) {
                        ISLogger.v(TAG, "shouldOverrideUrlLoading(): InvalidSessionID " + state);
                        returnInfoAndFinish(ReturnCodes.createInvalidSessionIDException(state), null);
                    } else {
                        final String accessCode = uri.getQueryParameter("code");
                        if (accessCode != null) {
                            ISLogger.v(TAG, "shouldOverrideUrlLoading(): accessCode " + ISLogger.sensitiveData(accessCode));

                            // The access code is returned from a new thread after a 500 ms pause,
                            // so this callback returns first. returnInfoAndFinish is reached from
                            // several threads, and its atomic flag keeps the result to one
                            // broadcast.
                            Thread loginThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500L);
                                        returnInfoAndFinish(null, accessCode);
                                    } catch (Exception e) {
                                        ISLogger.v(TAG, "loginThread catch Exception " + e.toString());
                                    }
                                }

                            });
                            loginThread.start();
                        } else {
                            final String error = uri.getQueryParameter("error");
                            if (error != null) {
                                ISLogger.v(TAG, "shouldOverrideUrlLoading(): Unable to retrieve access code, error: " + error);
                                returnInfoAndFinish(ReturnCodes.createNotAuthorizedException(), null);
                            }
                        }
                    }
                } else {
                    result = false;
                }
                return result;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                ISLogger.e(TAG, "onReceivedSslError(): SSL error while web page loading, cause: " + error);
                // The error handler is cancelled, so the page is not loaded despite the
                // certificate problem, and the SSL error text is sent back to the caller.
                returnInfoAndFinish(ReturnCodes.createSSLErrorException(error.toString()), null);
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                //detect loading pages
                ISLogger.v(TAG, "onPageStarted(): Starting loading page: " + url);
                // An AsyncTask can run only once. The PENDING check starts the timeout on the
                // first page start alone, and later redirects or pages neither restart it nor
                // throw.
                if (timeoutTask.getStatus() == AsyncTask.Status.PENDING) {
                    timeoutTask.execute();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ISLogger.v(TAG, "onPageFinished(): url " + url);
                //stop loading guard
                ISLogger.v(TAG, "onPageFinished(): Cancelling async task");
                boolean cancelled = timeoutTask.cancel(true);
                ISLogger.v(TAG, "onPageFinished(): AsyncTask cancelled: " + cancelled);
                // The username script is injected after every finished page, so a form on any page
                // in the flow gets the postOk wrapper.
                view.loadUrl(RETRIEVE_USERNAME_FROM_WEBFORM_JS);
                ISLogger.v(TAG, "onPageFinished(): JS injected");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                ISLogger.v(TAG, "onReceivedError(): code=" + errorCode + "; url=" + ISLogger.sensitiveData(failingUrl)
                        + "; description=" + description);
                // Only the WebViewClient timeout and host-lookup codes get their own return codes.
                // Every other code is reported as a generic network error carrying the number and
                // description, such as "-6 connection refused".
                switch (errorCode) {
                    case ERROR_TIMEOUT:
                        returnInfoAndFinish(ReturnCodes.createConnectionTimeoutException(), null);
                        break;
                    case ERROR_HOST_LOOKUP:
                        returnInfoAndFinish(ReturnCodes.createDNSErrorException(
                                "code=" + errorCode + "; url=" + ISLogger.sensitiveData(failingUrl) + "; description=" + description), null);
                        break;
                    default:
                        returnInfoAndFinish(ReturnCodes.createGenericNetworkErrorException(Integer.toString(errorCode) + " " + description), null);
                }
            }
        };

        // Clearing all cookies before the first load keeps an earlier login session from signing
        // the user in again silently.
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();

        // The interface name must stay "Android", because the injected script calls
        // Android.setUserName.
        webView.addJavascriptInterface(new WebAppInterface(), "Android");
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(authenticationUrl);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ISLogger.v(TAG, "onWindowFocusChanged. HasFocus = " + hasFocus);
        // The close receiver is registered each time the window gains focus. Losing focus
        // unregisters it, clears cookies and reports the flow as cancelled by the user, which also
        // finishes the activity.
        if (hasFocus) {
            LocalBroadcastManager.getInstance(this).registerReceiver(closeWebViewReceiver, new IntentFilter("CLOSE_WEBVIEW"));

        } else {
            cookieManager.removeAllCookie();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(closeWebViewReceiver);
            returnInfoAndFinish(ReturnCodes.createUserCancelledCredentialsEntryException(), null);
        }
    }

    /**
     * Broadcasts the result and finishes the activity
     *
     * @param returnCode Operation return code. Null means no error
     * @param accessCode Authentication code. Null means no result
     */
    private void returnInfoAndFinish(ReturnCodes.ReturnCode returnCode, String accessCode) {
        ISLogger.v(TAG, "returnInfoAndFinish(): returnCode=" + returnCode);
        ISLogger.v(TAG, "returnInfoAndFinish(): shouldReturnResponse=" + shouldReturnResponse.get());
        ISLogger.v(TAG, "returnInfoAndFinish(): enteredUserName=" + enteredUserName);
        ISLogger.v(TAG, "returnInfoAndFinish(): accessCode="
                + (accessCode == null ? null : ISLogger.sensitiveData(accessCode)));

        ISLogger.v(TAG, "returnInfoAndFinish(): Cancelling async task and returning info");
        // getAndSet(false) lets only the first caller through. Later calls, from the timeout
        // thread, the login thread or focus loss, only log. The timeout task is cancelled so it
        // cannot report after a real result.
        if (shouldReturnResponse.getAndSet(false)) {
            timeoutTask.cancel(true);
            Intent intent = new Intent("ACCESS_CODE_RESPONSE");
            intent.putExtra("code", accessCode);
            // returnCode is cast to Parcelable for the extra. A null returnCode is stored as null,
            // which receivers read as success.
            intent.putExtra("return_code", (Parcelable) returnCode);
            // The username goes along only with a non-empty access code. On the success path, code
            // "abc" with a null return code carries enteredUserName, while any error result omits
            // it.
            if (!TextUtils.isEmpty(accessCode)) {
                intent.putExtra("user_name", enteredUserName);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            ISLogger.v(TAG, "returnInfoAndFinish(): Finishing the activity...");
            finish();
        }
    }

    /**
     * Class for JavaScript interface
     */
    public class WebAppInterface {
        /**
         * Receives the username entered in the IdM Web-app
         *
         * @param userName entered username
         */
        @JavascriptInterface
        public void setUserName(String userName) {
            // Called by the page script, once right after injection and again before the page's
            // own postOk runs. The last value written is the one sent with a successful result.
            enteredUserName = userName;
            ISLogger.v(TAG, "setUserName(): userName = " + userName);
        }

        /**
         * Logs the given HTML
         *
         * @param html page content
         */
        @JavascriptInterface
        public void processHTML(String html) {
            // Writes the received HTML to the verbose log, prefixed with a space.
            ISLogger.v(TAG, " " + html);
        }
    }
}
