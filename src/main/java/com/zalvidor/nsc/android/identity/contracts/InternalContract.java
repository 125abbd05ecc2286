/*
 * Holds action names and extra keys used only inside the identity client: internal login,
 * initialization and update signals, the access-code request and response extras, a web-view close
 * signal and a common tag prefix.
 */
package com.zalvidor.nsc.android.identity.contracts;

/**
 * A set of keys/values for internal communication on the identity client side only.
 */
public interface InternalContract {

    String INTERNAL_LOGIN_REQUEST = "INTERNAL_LOGIN_REQUEST";

    String UPDATE_NOTIFICATION = "UPDATE_NOTIFICATION";

    String DETAILS_ERROR_CODE = "DETAILS_ERROR_CODE";

    String INTERNAL_INIT = "INTERNAL_INIT";

    String INTERNAL_INIT_DONE = "INTERNAL_INIT_DONE";

    String TAG_PREFIX = "IdentityClient.";

    String ACCESS_CODE_RESPONSE = "ACCESS_CODE_RESPONSE";

    interface ACCESS_CODE_RESPONSE_EXTRAS {
        String RETURN_CODE = "return_code";
        String USER_NAME = "user_name";
        /**
         * The extra key is "code", the same string as the server's authorization response key in
         * ServerContract.AuthResponse.CODE.
         */
        String ACCESS_CODE = "code";
    }

    interface ACCESS_CODE_REQUEST_EXTRAS {
        String AUTHENTICATION_URL = "AUTHENTICATION_URL";
        String SESSION_ID = "SESSION_ID";
        String WAS_LOGGED_ON = "WAS_LOGGED_ON";
    }

    String CLOSE_WEBVIEW = "CLOSE_WEBVIEW";
}
