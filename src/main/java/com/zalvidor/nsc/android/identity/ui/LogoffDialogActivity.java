/*
 * Asks the user to confirm logging out, with a dialog fragment shown over this activity's layout.
 * Yes sends a LOGOFF_REQUEST service intent addressed to a fixed package, with this app's package
 * name as an extra, then finishes. No, back or a tap outside only finishes. The fragment is shown
 * on first creation only; after recreation the fragment manager restores it.
 */
package com.zalvidor.nsc.android.identity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.zalvidor.nsc.android.identity.R;

/**
 * Log off confirmation dialog.<br/>
 * Asks the user whether to log out.<br/>
 * Enables user finish(cancel) log out process.
 */
public class LogoffDialogActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.logoff_dialog_activity);

        if (savedInstanceState == null) {
            DialogFragment newFragment = new LogoffDialogFragment();
            newFragment.show(getFragmentManager(), "logoff_dialog");
        }
    }

    @SuppressLint("ValidFragment")
    // this Fragment is temporal, it's used only for creating dialog
    public static class LogoffDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.logoff_dialog_title).setMessage(R.string.logoff_dialog_question)
                    .setPositiveButton(R.string.positive_answer, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The host is cast to LogoffDialogActivity, so this fragment must only
                            // be attached to that activity.
                            LogoffDialogActivity parentActivity = (LogoffDialogActivity) getActivity();
                            // Ask the service to handle the LOGOFF_REQUEST
                            Intent logoffRequest = new Intent("com.zalvidor.nsc.android.identity.LOGOFF_REQUEST");
                            logoffRequest.setAction("com.zalvidor.nsc.android.identity.LOGOFF_REQUEST");
                            // The explicit package lets startService accept the intent, and the
                            // "package" extra names the requester. No reply is awaited: the screen
                            // finishes right after sending.
                            logoffRequest.setPackage("com.zalvidor.nsc.android");

                            // Add the calling package name to the request
                            logoffRequest.putExtra("package", "com.zalvidor.nsc.android.identity");
                            parentActivity.startService(logoffRequest);
                            parentActivity.finish();
                        }
                    }).setNegativeButton(R.string.negative_answer, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            LogoffDialogFragment.this.getActivity().finish();
                        }

                    }).create();
            // A tap outside cancels the dialog and goes through onCancel, with the same effect as
            // No.
            alertDialog.setCanceledOnTouchOutside(true);
            return alertDialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Finishing on cancel keeps the host layout from staying on screen without its dialog.
            LogoffDialogFragment.this.getActivity().finish();
        }
    }

}
