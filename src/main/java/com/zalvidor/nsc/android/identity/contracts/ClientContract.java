/*
 * Defines the intent action strings and extra keys through which other apps ask the identity
 * service for a token or a logoff, and through which initialization, logon and logoff states and
 * responses are reported back. Every action is the identity package name followed by a suffix.
 * Responses carry one of the RETCODE strings and a message under the COMMON_RESPONSE_EXTRAS keys.
 */
package com.zalvidor.nsc.android.identity.contracts;

/**
 * A set of keys/values for external communication via intents.
 */
public interface ClientContract {

    String PACKAGE = "com.zalvidor.nsc.android.identity";
    String APP_PACKAGE = "com.zalvidor.nsc.android";

    String SERVICE_INITIALIZED = PACKAGE + ".IDM_INITITIALIZED";

    String SERVICE_INITIALIZATION_FAILED = PACKAGE + ".IDM_INIT_FAILED";

    /**
     * Notification informing that the user is logged on.
     */
    String LOGGEDON_NOTIFICATION = PACKAGE + ".LOGGEDON_NOTIFICATION";

    /**
     * Notification informing that the user is logged off.
     */
    String LOGGEDOFF_NOTIFICATION = PACKAGE + ".LOGGEDOFF_NOTIFICATION";

    /**
     * An intent returning the requested token.
     */
    String TOKEN_RESPONSE = PACKAGE + ".TOKEN_RESPONSE";

    /**
     * An intent requesting a token.
     */
    String TOKEN_REQUEST = PACKAGE + ".TOKEN_REQUEST";

    String LOGOFF_REQUEST = PACKAGE + ".LOGOFF_REQUEST";
    String LOGOFF_RESPONSE = PACKAGE + ".LOGOFF_RESPONSE";

    /**
     * Extra keys for a TOKEN_REQUEST intent; the CREDENTIALS interface below lists the values
     * defined for the credentials extra.
     */
    interface TOKEN_REQUEST_EXTRAS {
        String CREDENTIALS = "credentials";
        String SCOPE = "scope";
        /**
         * This PACKAGE hides the outer ClientContract.PACKAGE inside this nested interface, so
         * here it means the key "package", not the identity package name; LOGOFF_REQUEST_EXTRAS
         * does the same.
         */
        String PACKAGE = "package";
    }

    interface CREDENTIALS {
        String DEFAULT = "default";
        String ALWAYS = "always";
        String NEVER = "never";
    }

    interface LOGOFF_REQUEST_EXTRAS {
        String PACKAGE = "package";
    }

    interface TOKEN_RESPONSE_EXTRAS {
        String TOKEN = "token";
    }

    interface COMMON_RESPONSE_EXTRAS {
        String RETCODE = "retcode";
        String MESSAGE = "message";
    }

    /**
     * Each return code is a one-digit category followed by three digits, for example
     * NETWORK_ERROR.TIMEOUT is "1" + "003" = "1003", so the first character gives the category.
     */
    interface RETCODE {
        interface SUCCESSFUL_CASES {
            String CATEGORY = "0";
            String SUCCESS = CATEGORY + "000";
            String NOT_AUTHORIZED = CATEGORY + "001";
            String CANCELLED_CREDENTIALS = CATEGORY + "002";
            String REQUEST_INTERRUPTED = CATEGORY + "003";
            String IS_NOT_CONFIGURED = CATEGORY + "004";
            /**
             * ERROR, NOT_AUTHORIZED and the other non-success outcomes share category "0" with
             * SUCCESS, so a category check alone cannot tell success from these outcomes.
             */
            String ERROR = CATEGORY + "005";
        }

        interface NETWORK_ERROR {
            String CATEGORY = "1";
            String GENERIC_NETWORK_ERROR = CATEGORY + "000";
            String SSL_ERROR = CATEGORY + "001";
            String DNS_ERROR = CATEGORY + "002";
            String TIMEOUT = CATEGORY + "003";
            String IO_STREAM_ERROR = CATEGORY + "004";
            String NO_CONNECTIVITY = CATEGORY + "005";
        }

        interface SERVER_RESPONSE_ERROR {
            String CATEGORY = "2";
            /**
             * Numbering in this category and in SERVER_ERROR starts at "001"; no "2000" or "3000"
             * code is defined.
             */
            String INVALID_OR_EXPIRED_TOKEN = CATEGORY + "001";
        }

        interface SERVER_ERROR {
            String CATEGORY = "3";
            String INVALID_SESSION_ID = CATEGORY + "001";
            String INVALID_JSON = CATEGORY + "002";
            String INCOMPLETE_JSON = CATEGORY + "003";
            String REFRESH_TOKEN_MISSING = CATEGORY + "004";
        }

        interface INTERNAL_ERROR {
            String CATEGORY = "4";
            String CODE_ERROR = CATEGORY + "000";
            String ENCRYPTION_ERROR = CATEGORY + "001";
        }

        interface APP_ERROR {
            String CATEGORY = "5";
            String INVALID_CREDENTIALS = CATEGORY + "000";
            String INVALID_SCOPE = CATEGORY + "001";
            String INVALID_CLIENT_PACKAGE = CATEGORY + "002";
            String INVALID_SERVICE_PACKAGE = CATEGORY + "003";
            String INVALID_ACTION = CATEGORY + "004";
        }
    }
}
