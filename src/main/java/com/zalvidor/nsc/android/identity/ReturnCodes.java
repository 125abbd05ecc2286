package com.zalvidor.nsc.android.identity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvidor.nsc.android.identity.tools.ISLogger;

import java.util.Arrays;

/**
 * Factory for ReturnCode exceptions. The first character of a code is its category (see
 * getCategory). The remaining characters pick the case within that category.
 */
public class ReturnCodes {
    /**
     * Read once, when the class is first used. Every localized message below is looked up through
     * it.
     */
    private static Context context = ISApplication.getContext();


    /**
     * Returns new instance of the ReturnCode
     *
     * @param code - String, which describes the type and reason of error
     * @param msg - String message
     * @return - ReturnCode object
     */
    public static ReturnCode create(String code, String msg){
        return new ReturnCode(code, msg);
    }

    /**
     * Turns on 0xxx errors (normal behaviour)
     *
     * @return - ReturnCode object
     */
    public static ReturnCode createSuccessException() {
        return create("0000", context.getString(R.string.success));
    }
    /**
     * Turns on 00xx errors (token access rejected)
     *
     * @return - ReturnCode object
     */
    public static ReturnCode createNotAuthorizedException() {
        return create("0001", context.getString(R.string.not_authorized));
    }
    public static ReturnCode createUserCancelledCredentialsEntryException() {
        return create("0002", context.getString(R.string.cancelled_credentials));
    }
    public static ReturnCode createTokenRequestInterruptedException() {
        return create("0003", context.getString(R.string.token_request_interrupted));
    }
    public static ReturnCode createISNotConfiguredException() {
        return create("0004", context.getString(R.string.is_not_configured, context.getString(R.string.app_name)));
    }
    public static ReturnCode createErrorException() {
        return create("0005", context.getString(R.string.unknown_error));
    }



    /**
     * Turns on 1xxx errors (server connection related errors)
     *
     * @return - ReturnCode object
     */
    public static ReturnCode createGenericNetworkErrorException(String error) {
        return create("1000", error);
    }
    public static ReturnCode createSSLErrorException(String error) {
        return create("1001", context.getString(R.string.ssl_error) + ": " + error);
    }
    public static ReturnCode createDNSErrorException(String error) {
        return create("1002", context.getString(R.string.dns_error) + ": " + error);
    }
    public static ReturnCode createConnectionTimeoutException() {
        return create("1003", context.getString(R.string.connection_timeout));
    }
    public static ReturnCode createIOStreamErrorException(final Exception e) {
        return create("1004", context.getString(R.string.io_stream_error) + ": " + e.getMessage());
    }
    public static ReturnCode createNoConnectivityException(){
        return create("1005", context.getString(R.string.no_connectivity));
    }



    /**
     * Turns on 2xxx errors (identity server related - invalid authentication, token errors, return value errors)
     *
     * @return - ReturnCode object
     */
    public static ReturnCode createServerErrorException() {
        // The code is the single character "2"; its category is still 2.
        return create("2", context.getString(R.string.server_error));
    }

    public static ReturnCode createServerResponseErrorException(final String errorCode, final String errorText) {
        // The prefix is joined as text, not added: HTTP status "400" gives code "2400".
        return create("2"+errorCode, errorText);
    }

    //Creates a different kind of ServerResponseErrorException, but using the same error class.
    //SRErrorException("2xxx") is thrown when the server replies with a JSON, but there is an
    //error code in this JSON, which in with this class is being represented.
    public static ReturnCode createInvalidOrExpiredTokenException(final String errorCode, final String errorText) {
        // errorCode is appended to "2001" as text, so passing "2001" gives "20012001".
        return create("2001"+errorCode, errorText);
    }

    public static ReturnCode createHttpErrorException(final String errorCode, final String errorText) {
        // Status "404" becomes "3404". This shares category 3 with the 3001-3004 parsing codes
        // below.
        return create("3"+errorCode, errorText);
    }

    public static ReturnCode createInvalidSessionIDException(String error) {
        return create("3001", context.getString(R.string.invalid_session_id) + ": " + error);
    }

    public static ReturnCode createInvalidJSONException(String error) {
        return create("3002", context.getString(R.string.invalid_json) + ": " + error);
    }

    public static ReturnCode createIncompleteJSONException(String errorCode) {
        return create("3003", context.getString(R.string.incomplete_json) + ": " + errorCode);
    }

    public static ReturnCode createRefreshTokenMissingException() {
        return create("3004", context.getString(R.string.refresh_token_missing));
    }


    /**
     * Turns on 4xxx errors (errors related to the client-side code)
     *
     * @return - ReturnCode object
     */
    public static ReturnCode createCodeErrorException(final Exception ex) {
        return create("4000", ex.getMessage() + "; " + Arrays.toString(ex.getStackTrace()));
    }
    public static ReturnCode createCodeErrorException(final Exception ex, final String additional) {
        // A null additional text is appended as the word "null".
        return create("4000", ex.getMessage() + "; " + Arrays.toString(ex.getStackTrace()) + "; " + additional);
    }
    public static ReturnCode createCodeErrorException(final String text) {
        return create("4000", text);
    }
    public static ReturnCode createEncryptionErrorException() {
        return create("4001", context.getString(R.string.encryption_failure));
    }

    /**
     * Turns on 5xxx errors (errors related to the wrong use/programming error)
     *
     * @return - ReturnCode object
     */

    public static ReturnCode createInvalidActionException(String error) {
        return create("5004", context.getString(R.string.invalid_action) + ": " + error);
    }

    public static ReturnCode createInvalidScopeException(String errorText) {
        return create("5001", context.getString(R.string.invalid_scope) + ": " + errorText);
    }

    public static ReturnCode createInvalidClientPackageException(String errorText) {
        return create("5002", context.getString(R.string.invalid_client_package) + ": " + errorText);
    }

    public static ReturnCode createInvalidServicePackageException(String errorText) {
        return create("5003", context.getString(R.string.invalid_service_package) + ": " + errorText);
    }

    public static ReturnCode createInvalidCredentialsException(String errorText) {
        return create("5000", context.getString(R.string.invalid_credentials) + ": " + errorText);
    }

    /**
     * ReturnCode class, which represents error code and error message,
     * which are sent between Identity Client components
     * Incorporates two parameters: String code and String message
     */
    public static class ReturnCode extends Exception implements Parcelable{
        public static final String TAG = ReturnCode.class.getSimpleName();

        /**
         * The message given to Exception is never set. getMessage returns this field instead, so
         * callers and the parcel see only this field.
         */
        protected final String code;
        protected final String message;

        public ReturnCode(String code, String message) {
            this.code = code;
            this.message = message;
        }

        /**
         * Reads in the same order writeToParcel writes: code, then message. Changing one order
         * without the other swaps the fields. The cause and stack trace are not carried across.
         */
        public ReturnCode(Parcel in) {
            code = in.readString();
            message = in.readString();
        }

        @Override
        public String getMessage() {
            return message;
        }

        public String getCode(){
            return code;
        }

        /**
         * Returns the assessment category based on the return code.
         * <p>
         * Possible categories: 0 - normal behaviour; 1 - server connection errors; 2 - identity server related errors; 3 - HTTP and response parsing errors; 4 - client side errors; 5 - misuse errors.
         *
         * @return - String value, containing error category number.
         */
        public String getCategory() {
            // An empty code makes substring throw; that is logged and "" is returned. A null code
            // is not caught here.
            String category = "";
            try {
                category = code.substring(0, 1);
            } catch (IndexOutOfBoundsException e) {
                ISLogger.e(TAG, "Failed to read a category for the return code " + this.toString());
            }
            return category;
        }

        public static final Parcelable.Creator<ReturnCode> CREATOR
                = new Parcelable.Creator<ReturnCode>() {
            public ReturnCode createFromParcel(Parcel in) {
                return new ReturnCode(in);
            }

            public ReturnCode[] newArray(int size) {
                return new ReturnCode[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written, so no flags are set.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(code);
            out.writeString(message);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[").append("code=\"").append(code).append("\"; ")
                    .append("message=\"").append(message).append("\"]");
            return sb.toString();
        }
    }

}
