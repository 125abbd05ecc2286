/*
 * Shows the result of a login attempt as an alert dialog inside a title-less activity. onCreate
 * wraps its own start intent in the fragment's arguments, and the fragment reads the
 * DETAILS_ERROR_CODE extra from it and appends that text to a fixed message. Close, back or a tap
 * outside finishes the activity. When SettingsStorage holds a non-empty help-desk number, a second
 * button calls it and then finishes.
 */
package com.zalvidor.nsc.android.identity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.zalvidor.nsc.android.identity.ISApplication;
import com.zalvidor.nsc.android.identity.R;
import com.zalvidor.nsc.android.identity.SettingsStorage;

/**
 * Login result dialog helper class.<br/>
 * Notify client about log in result details.<br/>
 * Enables user finish log in process by closing dialog or 
 * call the help desk phone, when one is configured.
 *
 */
public class DetailsDialogActivity extends Activity {

    /**
     * Bundle key under which the whole start intent is passed to the fragment.
     */
    private static final String ARGUMENTS_INTENT = "ARGUMENTS_INTENT";
    /**
     * Message shown when the start intent carries no DETAILS_ERROR_CODE.
     */
    private static final int INTERNAL_ERROR_STRING = R.string.internal_error;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The fragment is built on every create but shown only on a fresh start; after recreation
        // the fragment manager restores the earlier dialog with its saved arguments.
        DialogFragment newFragment = new DetailsDialogFragment();
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putParcelable(ARGUMENTS_INTENT, getIntent());
        newFragment.setArguments(fragmentArguments);
        if (savedInstanceState == null) {
            newFragment.show(getFragmentManager(), "details_dialog");
        }
    }

    @SuppressLint("ValidFragment")
    // this Fragment is temporal, it's used only for creating dialog
    public static class DetailsDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Resources resources = ISApplication.getContext().getResources();

            Bundle arguments = getArguments();
            
            // This default is replaced only when the start intent's extras carry
            // DETAILS_ERROR_CODE.
            String errorMessage = resources.getString(INTERNAL_ERROR_STRING);
            
            if (arguments != null) {
                Intent startIntent = arguments.getParcelable(ARGUMENTS_INTENT);
                Bundle intentExtra = null;
                if (startIntent != null) {
                    intentExtra = startIntent.getExtras();
                }
                if (intentExtra != null) {
                    // Bundle.getString with a default keeps the fallback when the key is absent or
                    // maps to null. For example, an extra of "E42" gives the
                    // details_dialog_message string, a newline, then "E42".
                    errorMessage = intentExtra.getString("DETAILS_ERROR_CODE", errorMessage);
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.details_dialog_title)
                    .setMessage(resources.getString(R.string.details_dialog_message) + "\n" + errorMessage)
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            DetailsDialogFragment.this.getActivity().finish();
                        } 
                    });

            DetailsDialogActivity parentActivity = (DetailsDialogActivity) getActivity();
            // The number is read when the dialog is built, so the help button appears only if a
            // non-null, non-empty number is stored at that moment.
            final String number = SettingsStorage.getInstance().getHelpDeskPhone();
            if (number != null && number.length() > 0) {
                builder.setNegativeButton(R.string.call_admin_help, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        DetailsDialogActivity parentActivity = (DetailsDialogActivity) DetailsDialogFragment.this.getActivity();
                        Intent phoneCallIntent = new Intent(Intent.ACTION_CALL);
                        // ACTION_CALL places the call directly rather than opening the dialer,
                        // which needs the CALL_PHONE permission; the host finishes right after the
                        // call starts.
                        phoneCallIntent.setData(Uri.parse("tel:" + number));
                        startActivity(phoneCallIntent);
                        parentActivity.finish(); 
                    } 
                });
            }

            AlertDialog alertDialog = builder.create();
            // A tap outside cancels the dialog, which reaches onCancel below and finishes the
            // activity, just as Close does.
            alertDialog.setCanceledOnTouchOutside(true);
            return alertDialog;
        }
        
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Finishing here keeps an empty title-less activity from staying behind after back or
            // an outside tap.
            DetailsDialogFragment.this.getActivity().finish();
        }
    }

}
