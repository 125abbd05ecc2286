package com.zalvidor.cs.internal.mgm;

import com.zalvidor.cs.internal.messaging.exception.DisconnectedFromServiceException;
import com.zalvidor.cs.internal.messaging.exception.IncompatibleApiException;
import com.zalvidor.cs.internal.mgm.builder.MgmAddMembersMethodBuilder;
import com.zalvidor.cs.internal.mgm.builder.MgmCreateGroupMethodBuilder;
import com.zalvidor.cs.internal.mgm.builder.MgmRemoveGroupMethodBuilder;
import com.zalvidor.cs.internal.mgm.builder.MgmRemoveMembersMethodBuilder;
import com.zalvidor.cs.internal.mgm.builder.MgmUpdateGroupMethodBuilder;
import com.zalvidor.cs.internal.mgm.model.MgmGroup;

import java.util.List;

/**
 * This interface aggregates all builder classes and is a main interface used to create (checked,
 * removed, updated) MgmGroup groups API method request.
 */
public interface IMgmController {
    /**
     * Zero is a sentinel meaning the group never expires, not a lifetime of zero length.
     */
    public static final long GROUP_LIFETIME_DURATION_INFINITE = 0L;

    /**
     * Superclass interface. All method callbacks defined in this interface will be called when they
     * have result value available.
     */

    public interface MgmApiMethodResultListener {

        /**
         * Failure codes reuse HTTP status values so callers can treat them like HTTP responses.
         */
        public static final int BAD_REQUEST = 400;
        public static final int FORBIDDEN = 403;
        public static final int HTTP_VERSION_NOT_SUPPORTED = 505;
        public static final int INTERNAL_ERROR = 500;
        public static final int NOT_ACCEPTABLE = 406;
        public static final int NOT_FOUND = 404;
        public static final int RESULT_CONFLICT = 409;
        /**
         * Success is 201 (Created), not 200, so a check against 200 never matches a success.
         */
        public static final int RESULT_SUCCESS = 201;
        public static final int SERVICE_UNAVAILABLE = 503;
        public static final int TOO_MANY_REQUESTS = 429;
        public static final int UNAUTHORIZED = 401;

        /**
         * This method is called when request has failed. Caller can investigate more on these
         * errors to better understand ongoing problem.
         * 
         * @param code type of error converted into HTTP standard codes.
         * @param exceptionMessage More detail describing the error condition
         */
        void onFailure(int code, String exceptionMessage);
    }

    /**
     * Used for add, remove, and query group membership operations.
     */
    public interface MgmGroupMembershipResultListener extends MgmApiMethodResultListener {

        void onSuccess(List<String> paramsModified, List<String> paramsUnreachable,
                       List<String> queryResults, List<String> groupIds);
    }

    /**
     * Used for create, update, and delete group operations.
     */
    public interface MgmGroupOperationResultListener extends MgmApiMethodResultListener {
        void onSuccess(MgmGroup group);
    }

    /**
     * Returns builder object for creating add membership request that can be sent by using MgmClient transport.
     * 
     * @return instance of MgmAddMembersMethodBuilder.
     */
    MgmAddMembersMethodBuilder getAddGroupMembersBuilder(String m);

    /**
     * Returns builder object for creating group request that can be sent by using MgmClient transport.
     * 
     * @return instance of MgmCreateGroupMethodBuilder.
     */
    MgmCreateGroupMethodBuilder getCreateGroupBuilder(String m);

    /**
     * Returns builder object for creating removing request that can be sent by using MgmClient transport.
     * 
     * @return instance of MgmRemoveGroupMethodBuilder.
     */
    MgmRemoveGroupMethodBuilder getRemoveGroupBuilder(String m);

    /**
     * Returns builder object for updating request that can be sent by using MgmClient transport.
     * 
     * @return instance of MgmUpdateGroupMethodBuilder.
     */
    MgmUpdateGroupMethodBuilder getUpdateGroupBuilder(String m);

    /**
     * Returns builder object for remove group membership request that can be sent by using MgmClient transport.
     * 
     * @return instance of MgmRemoveMembersMethodBuilder.
     */
    MgmRemoveMembersMethodBuilder getRemoveGroupMembersBuilder(String m);

    /**
     * Checks if the MGM API version is supported by embedded MGM transport.
     */
    int checkApiVersion() throws DisconnectedFromServiceException, IncompatibleApiException;

    /**
     * Returns MGM API integer value representing the version of MGM API.
     */
    int getApiVersion() throws DisconnectedFromServiceException;

    /**
     * Holds two separate code ranges. RETURN_CODE_* are small result codes from 0 to 7, and the
     * other constants are HTTP statuses of 201 and above. Because the ranges never overlap, one
     * int can carry either kind. The HTTP values repeat those in MgmApiMethodResultListener, so
     * keep both sets equal.
     */
    public interface MgmResult {
        /**
         * Interface fields are implicitly public static final even without the modifiers.
         */
        public int RETURN_CODE_SUCCESS = 0;
        public int RETURN_CODE_FAILURE = 1;
        public int RETURN_CODE_MGM_DISABLED = 2;
        public int RETURN_CODE_NETWORK = 3;
        public int RETURN_CODE_INSUFFICIENT_PARAMS = 4;
        public int RETURN_CODE_UNEXPECTED = 5;
        public int RETURN_CODE_CONVERSION = 6;
        public int RETURN_CODE_MAX_GROUP_MEMBERS_COUNT_EXCEEDED = 7;

        public static final int RESULT_CREATED = 201;
        public static final int BAD_REQUEST = 400;
        public static final int UNAUTHORIZED = 401;
        public static final int FORBIDDEN = 403;
        public static final int RESULT_CONFLICT = 409;
        public static final int NOT_ACCEPTABLE = 406;
        public static final int TOO_MANY_REQUESTS = 429;
        public static final int INTERNAL_ERROR = 500;
        public static final int SERVICE_UNAVAILABLE = 503;
        public static final int HTTP_VERSION_NOT_SUPPORTED = 505;
    }
}
