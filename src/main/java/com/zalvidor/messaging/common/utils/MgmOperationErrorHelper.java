/*
 * Builds the toast texts for adding group members from string resources. The constructor loads
 * every text into static fields. Those fields are shared by all instances and by the static
 * getErrorMessageForErrorCode, which maps a result code to one of them. getAllMembersAddedMessage
 * covers full success and getFailureMessage a failed request. getPartiallySuccessMessage gives a
 * success line, a blank line and the failed names with their reasons.
 */
package com.zalvidor.messaging.common.utils;

import android.content.Context;
import android.content.res.Resources;

import com.zalvidor.cs.internal.mgm.IMgmController;
import com.zalvidor.messaging.R;

import java.util.List;

public class MgmOperationErrorHelper {
    /**
     * At most this many failed names are listed; the rest are summed up in a single count line.
     */
    private static final int MAX_CONTACTS_TO_SHOW_ON_TOAST = 10;
    public static final String NEWLINE = "\n";
    public static final String PLUS = "+";
    public static final String SPACE = " ";

    protected static String message_cannot_add_members;
    protected static String message_added_to_group;
    protected static String messageAddForbidden;
    protected static String messageAddUnexpected;
    protected static String messageAddUnauthorized;
    protected static String messageAddInternalError;
    protected static String messageNumberOfMembersExceededLimit;
    protected static String messageAddNotFound;
    protected static String messageAddNotAcceptable;
    protected static String messageAddConflict;
    protected static String messageAddServiceUnavailable;
    protected static String messageMgmDisabled;
    protected static String messageNetworkUnavailable;
    protected static String message_could_not_be_added;
    protected static String message_and_x_more;
    protected static String contact;
    protected static String contacts;

    private MgmOperationErrorHelper() {
        // disable default constructor
    }

    /**
     * Overwrites the shared static texts each time an instance is made; until one is made they are
     * null.
     */
    public MgmOperationErrorHelper(Context context) {
        Resources resource = context.getResources();
        message_cannot_add_members = resource.getString(R.string.message_add_cannot_add_members);
        message_added_to_group = resource.getString(R.string.message_add_members_added_to_group);
        message_could_not_be_added = resource.getString(R.string.message_add_could_not_be_added);
        messageAddForbidden = resource.getString(R.string.message_add_forbidden);
        messageAddUnexpected = resource.getString(R.string.message_add_unexpected);

        messageAddUnauthorized = resource.getString(R.string.message_add_unauthorized);
        messageAddInternalError = resource.getString(R.string.message_add_internal_error);
        messageNumberOfMembersExceededLimit = resource.getString(R.string.group_operation_failed_members_limit_exceeded);
        messageAddNotFound = resource.getString(R.string.message_add_not_found);

        messageAddNotAcceptable = resource.getString(R.string.message_add_not_acceptable);
        messageAddConflict = resource.getString(R.string.message_add_conflict);
        messageAddServiceUnavailable = resource.getString(R.string.message_add_service_unavailable);

        messageMgmDisabled = resource.getString(R.string.message_mgm_disabled);
        messageNetworkUnavailable = resource.getString(R.string.message_network_unavailable);
        message_and_x_more = resource.getString(R.string.message_and_x_more);
        contact = resource.getString(R.string.contact);
        contacts = resource.getString(R.string.contacts);
    }

    public static String getErrorMessageForErrorCode(int error) {
        String errorMessage;

        // Several low-level and request errors share the internal-error text, as do
        // service-unavailable and too-many-requests; any unlisted code gets the unexpected text.
        switch (error) {
        case IMgmController.MgmResult.RETURN_CODE_FAILURE:
        case IMgmController.MgmResult.RETURN_CODE_INSUFFICIENT_PARAMS:
        case IMgmController.MgmResult.RETURN_CODE_CONVERSION:
        case IMgmController.MgmResult.BAD_REQUEST:
        case IMgmController.MgmResult.INTERNAL_ERROR:
            errorMessage = messageAddInternalError;
            break;
        case IMgmController.MgmResult.RETURN_CODE_MGM_DISABLED:
            errorMessage = messageMgmDisabled;
            break;
        case IMgmController.MgmResult.RETURN_CODE_NETWORK:
            errorMessage = messageNetworkUnavailable;
            break;
        case IMgmController.MgmResult.RETURN_CODE_MAX_GROUP_MEMBERS_COUNT_EXCEEDED:
            errorMessage = messageNumberOfMembersExceededLimit;
            break;
        case IMgmController.MgmResult.UNAUTHORIZED:
            errorMessage = messageAddUnauthorized;
            break;
        case IMgmController.MgmResult.FORBIDDEN:
            errorMessage = messageAddForbidden;
            break;
        case IMgmController.MgmApiMethodResultListener.NOT_FOUND:
            errorMessage = messageAddNotFound;
            break;
        case IMgmController.MgmResult.NOT_ACCEPTABLE:
            errorMessage = messageAddNotAcceptable;
            break;
        case IMgmController.MgmResult.RESULT_CONFLICT:
            errorMessage = messageAddConflict;
            break;
        case IMgmController.MgmResult.SERVICE_UNAVAILABLE:
        case IMgmController.MgmResult.TOO_MANY_REQUESTS:
            errorMessage = messageAddServiceUnavailable;
            break;
        default:
            errorMessage = messageAddUnexpected;
            break;
        }

        return errorMessage;
    }

    public String getFailureMessage(Context context, int failedMembers, int errorCode) {
        StringBuilder message = new StringBuilder(failedMembers);

        // Example:Cannot add members. Unauthorized
        message.append(message_cannot_add_members);
        // The reason text is appended directly after the fixed prefix, with no separator added
        // here.
        message.append(getErrorMessageForErrorCode(errorCode));

        return message.toString();
    }

    public String getAllMembersAddedMessage(int succeeded) {
        String message;

        // One contact is described by the singular word alone, with no number; any other count, 0
        // included, is written as the number, a space and the plural word. Example: 3 gives 3,
        // space, plural word, space, added text.
        if (succeeded == 1) {
            message = contact;
        } else {
            message = Integer.toString(succeeded) + SPACE + contacts;
        }

        message = message + SPACE + message_added_to_group;

        return message;
    }

    public String getPartiallySuccessMessage(int addedMembers, List<String> failedContacts, List<String> errorCodes) {
        StringBuilder message = new StringBuilder();

        generateSuccessContactsMessage(addedMembers, message);

        message.append(NEWLINE);
        message.append(NEWLINE);

        generateFailedContactsMessage(failedContacts, errorCodes, message);

        return message.toString();
    }

    private void generateSuccessContactsMessage(int addedMembers, StringBuilder message) {
        message.append(addedMembers);
        message.append(SPACE);

        // Unlike getAllMembersAddedMessage, the count is always written, and both 0 and 1 take the
        // singular word.
        if (addedMembers > 1) {
            message.append(contacts);
        } else {
            message.append(contact);
        }

        message.append(SPACE);
        message.append(message_added_to_group);
    }

    private void generateFailedContactsMessage(List<String> failedContacts, List<String> errorCodes,
            StringBuilder message) {
        message.append(failedContacts.size());
        message.append(SPACE);

        // Only more than one failure takes the plural word; either word is followed by a space
        // before the could-not-be-added text.
        if (failedContacts.size() > 1) {
            message.append(contacts);
            message.append(SPACE);

        } else {
            message.append(contact);
            message.append(SPACE);

        }

        message.append(message_could_not_be_added);
        String failedMember;
        String errorCode;

        int failedItemsIndex = 0;
        int errorCodesIndex = 0;

        // Walks the failed names in order, giving each of the first MAX_CONTACTS_TO_SHOW_ON_TOAST
        // its own line with the reason for the error code at the same position. Example: 12 failed
        // names list the first 10; at index 10 a line with a plus sign and 2 plus the and-more
        // text is added, then the loop stops.
        while (failedItemsIndex < failedContacts.size()) {
            failedMember = failedContacts.get(failedItemsIndex);

            if (failedItemsIndex < MAX_CONTACTS_TO_SHOW_ON_TOAST) {
                message.append(NEWLINE);
                message.append(failedMember);
                message.append(SPACE);

                // errorCodesIndex stays 0, so codes pair with names by position; a name with no
                // matching code is shown without a reason.
                if (errorCodes.size() > errorCodesIndex + failedItemsIndex) {
                    errorCode = errorCodes.get(errorCodesIndex + failedItemsIndex);

                    int error;
                    // Integer.decode accepts decimal, 0x-prefixed hex and 0-prefixed octal; a code
                    // that is not a number throws NumberFormatException out of this method.
                    error = Integer.decode(errorCode);
                    message.append(getErrorMessageForErrorCode(error));
                }
            } else {
                message.append(NEWLINE);
                message.append(PLUS);
                message.append(SPACE);
                message.append(failedContacts.size() - MAX_CONTACTS_TO_SHOW_ON_TOAST);
                message.append(SPACE);
                message.append(message_and_x_more);
                break;
            }

            failedItemsIndex = failedItemsIndex + 1;
        }
    }
}
