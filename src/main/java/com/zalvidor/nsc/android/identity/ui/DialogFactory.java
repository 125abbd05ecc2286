/*
 * Builds one of three alert dialogs from a Bundle and creates the intents that carry that Bundle
 * to DialogActivity. The getXxxDialogIntent helpers put the dialog type under
 * ARGUMENTS_DIALOG_TYPE, together with any other arguments, into an explicit DialogActivity
 * intent. DialogActivity passes its extras back to createDialog, which switches on the type. Each
 * button ends by finishing the host activity, and a tap outside cancels the dialog.
 */
package com.zalvidor.nsc.android.identity.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import com.zalvidor.nsc.android.identity.ISApplication;
import com.zalvidor.nsc.android.identity.R;

public class DialogFactory {

    /**
     * Extras key for the DialogType, stored as a Serializable enum and read back with
     * getSerializable.
     */
    private static final String ARGUMENTS_DIALOG_TYPE = "ARGUMENTS_DIALOG_TYPE";

    public enum DialogType {
        DETAILS, LOGOFF, ENCRYPTION_FAILURE
    }

    /**
     * Returns null without building anything when activity or arguments is null. The arguments
     * must hold a DialogType under ARGUMENTS_DIALOG_TYPE, since a switch on a null enum throws
     * NullPointerException.
     */
    public static Dialog createDialog(final Activity activity, final Bundle arguments) {
        Dialog dialog = null;
        if (activity == null || arguments == null) {
            return dialog;
        }

        final Resources resources = activity.getResources();
        DialogType dialogType = (DialogType) arguments.getSerializable(ARGUMENTS_DIALOG_TYPE);

        switch (dialogType) {

            case DETAILS:
                // The message is details_dialog_message alone, or that text followed by a newline
                // and the code when one is present; code "E42" gives the message, "\n", "E42".
                String errorMessage = arguments.getString("DETAILS_ERROR_CODE");

                dialog = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.details_dialog_title)
                        .setMessage(resources.getString(R.string.details_dialog_message) + (errorMessage != null ? "\n" + errorMessage : ""))
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                activity.finish();
                            }

                        }).setNegativeButton(R.string.call_admin_help, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The host is cast to DialogActivity, so this dialog is expected
                                // to be shown from that activity, which getDialogIntent arranges.
                                // The number here comes from a string resource, while
                                // DetailsDialogActivity reads it from SettingsStorage.
                                DialogActivity parentActivity = (DialogActivity) activity;
                                final String number = resources.getString(R.string.call_admin_phone);
                                Intent phoneCallIntent = new Intent(Intent.ACTION_CALL);
                                phoneCallIntent.setData(Uri.parse("tel:" + number));
                                activity.startActivity(phoneCallIntent);
                                parentActivity.finish();
                            }
                        }).create();
                break;

            case LOGOFF:
                dialog = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.logoff_dialog_title).setMessage(R.string.logoff_dialog_question)
                        .setPositiveButton(R.string.positive_answer, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Same cast as the help button: the host must be DialogActivity.
                                DialogActivity parentActivity = (DialogActivity) activity;
                                // Ask the service to handle the LOGOFF_REQUEST
                                Intent logoffRequest = new Intent("com.zalvidor.nsc.android.identity.LOGOFF_REQUEST");
                                // Setting the package makes the service intent explicit, which
                                // startService needs on newer platform versions; the "package"
                                // extra names the requesting app.
                                logoffRequest.setPackage("com.zalvidor.nsc.android");

                                // Add the calling package name to the request
                                logoffRequest.putExtra("package", "com.zalvidor.nsc.android.identity");
                                parentActivity.startService(logoffRequest);
                                parentActivity.finish();
                            }
                        }).setNegativeButton(R.string.negative_answer, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                activity.finish();
                            }
                        }).create();
                break;

            case ENCRYPTION_FAILURE:
                dialog = new AlertDialog.Builder(activity).setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.encryption_failure_dialog_title).setMessage(R.string.encryption_failure)
                        .setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                activity.finish();
                            }

                        }).create();
                break;
        }

        // dialog is still null here only if the type matched none of the cases.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
        }

        return dialog;
    }

    /**
     * With a null code no Bundle is made, so the DETAILS dialog shows only the fixed message.
     */
    public static Intent getDetailsDialogIntent(String errorCode) {
        Bundle dialogArguments = null;
        if (errorCode != null) {
            dialogArguments = new Bundle();
            dialogArguments.putString("DETAILS_ERROR_CODE", errorCode);
        }
        return getDialogIntent(DialogType.DETAILS, dialogArguments);
    }

    public static Intent getLogoffDialogIntent() {
        return getDialogIntent(DialogType.LOGOFF, null);
    }

    public static Intent getEncryptionFailureDialogIntent() {
        return getDialogIntent(DialogType.ENCRYPTION_FAILURE, null);
    }

    /**
     * Extras from arguments are copied first and the type is written after them, so a type key
     * inside arguments is overwritten. FLAG_ACTIVITY_NEW_TASK is needed because the intent may be
     * started from a non-activity context such as the application context used here.
     */
    public static Intent getDialogIntent(DialogType dialogType, Bundle arguments) {
        Intent result = new Intent(ISApplication.getContext(), DialogActivity.class);
        if (arguments != null) {
            result.putExtras(arguments);
        }
        result.putExtra(ARGUMENTS_DIALOG_TYPE, dialogType);
        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return result;
    }

}
