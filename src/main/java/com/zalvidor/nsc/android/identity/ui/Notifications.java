/*
 * Builds user-facing notification texts for the identity service from string resources and posts
 * them through the shared NSCNotificationService under the identity service ID. Login state is
 * reported as an info notification when logged in and as an error notification when logged out,
 * with notifyCurrentLoginState choosing between the two from TokenService. Error return codes are
 * turned into localized messages, and one code also triggers an app-wide broadcast.
 */
package com.zalvidor.nsc.android.identity.ui;

import android.content.Context;
import android.content.Intent;

import com.zalvidor.nsc.android.identity.ISApplication;
import com.zalvidor.nsc.android.identity.R;
import com.zalvidor.nsc.android.identity.ReturnCodes;
import com.zalvidor.nsc.android.identity.SettingsStorage;
import com.zalvidor.nsc.android.identity.TokenService;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;
import com.zalvidor.nsc.common.common.notification.NSCNotificationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Notification messages factory
 */
public class Notifications {
    private static final Logger LOGGER = LoggerFactory.getLogger(Notifications.class);

    public static void notifyLoggedIn() {
        Context context = ISApplication.getContext().getApplicationContext();
        // The logged-in text is followed by a space and the formatted refresh token timestamp, so
        // the user sees when the stored refresh token was set.
        String errorMessage = context.getString(R.string.logged_in) + " " + SettingsStorage.getFormattedRefreshTokenTimestamp();
        NSCNotificationService.getInstance().postInfoNotification(errorMessage, ServiceID.IDENTITY_SERVICE_ID);

    }

    public static void notifyLoggedOut() {
        Context context = ISApplication.getContext().getApplicationContext();
        String errorMessage = context.getString(R.string.logged_out);
        NSCNotificationService.getInstance().postErrorNotification(errorMessage, ServiceID.IDENTITY_SERVICE_ID);
    }

    /**
     * Synchronized on the class, so two callers cannot interleave the state check with posting the
     * matching notification.
     */
    public static synchronized void notifyCurrentLoginState() {
        if (TokenService.isLoggedIn()) {
            notifyLoggedIn();
        } else {
            notifyLoggedOut();
        }
    }

    /**
     * retCode must not be null, because its getters are called before any branch. It holds an
     * exact-match table from code strings to string resources. Any code not listed, including a
     * null code, falls through to the generic notification_error_other text, the same text used
     * for "4000".
     */
    public static void notifyError(ReturnCodes.ReturnCode retCode) {
        String errorMessage;
        LOGGER.error("Error Code: " + retCode.getCode() + "Error Message: " + retCode.getMessage());

        // The literal comes first in each equals call, so a null code fails every comparison
        // instead of throwing.
        if ("4000".equals(retCode.getCode())) {
            errorMessage = ISApplication.getContext().getString(R.string.notification_error_other);
        }
        else if ("1001".equals(retCode.getCode())) {
            errorMessage = ISApplication.getContext().getString(R.string.ssl_error);
        }

        else if ("1002".equals(retCode.getCode())) {
            errorMessage = ISApplication.getContext().getString(R.string.dns_error);
        }
        else if ("1004".equals(retCode.getCode())) {
            errorMessage = ISApplication.getContext().getString(R.string.io_stream_error);
        }
        else if ("3001".equals(retCode.getCode())) {
            errorMessage = ISApplication.getContext().getString(R.string.invalid_session_id);
        }
        else if ("3002".equals(retCode.getCode())) {
            errorMessage = ISApplication.getContext().getString(R.string.invalid_json);
        }
        else if ("3003".equals(retCode.getCode())) {
            errorMessage = ISApplication.getContext().getString(R.string.incomplete_json);
        }
        else if ("5004".equals(retCode.getCode())) {
            errorMessage = ISApplication.getContext().getString(R.string.invalid_action);
        }
        else if ("5001".equals(retCode.getCode())) {
            errorMessage = ISApplication.getContext().getString(R.string.invalid_scope);
        }
        else if ("5002".equals(retCode.getCode())){
            errorMessage = ISApplication.getContext().getString(R.string.invalid_client_package);
        }
        else if ("5003".equals(retCode.getCode())){
            errorMessage = ISApplication.getContext().getString(R.string.invalid_service_package);
        }
        else if ("5000".equals(retCode.getCode())){
            errorMessage = ISApplication.getContext().getString(R.string.invalid_credentials);
        }
        else if ("0002".equals(retCode.getCode())){
            errorMessage = ISApplication.getContext().getString(R.string.log_out);
        }
        else if ("4001".equals(retCode.getCode())) {
            // For "4001" the text comes from the return code itself rather than a resource. The
            // code and message are also broadcast as "message" and "retcode" extras on the
            // IDM_INIT_FAILED action, so receivers outside this class can react.
            errorMessage = retCode.getMessage();
            Intent intent = new Intent("com.zalvidor.nsc.android.identity.IDM_INIT_FAILED");
            intent.putExtra("message" , retCode.getMessage());
            intent.putExtra("retcode" , retCode.getCode());
            ISApplication.getContext().sendBroadcast(intent);
        }
        else {
            errorMessage = ISApplication.getContext().getString(R.string.notification_error_other);
        }

        // Every branch ends here, so exactly one error notification is posted per call, followed
        // by a second log line holding only the message.
        NSCNotificationService.getInstance().postErrorNotification(errorMessage, ServiceID.IDENTITY_SERVICE_ID);
        LOGGER.error(retCode.getMessage());
    }

}
