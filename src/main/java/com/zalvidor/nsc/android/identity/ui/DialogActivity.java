package com.zalvidor.nsc.android.identity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

/**
 * AlertDialog which has possibility to be created with parameters passed as extras in Intent.
 *
 */
public class DialogActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before any content is set. Only the dialog is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (savedInstanceState != null) {
            // The fragment manager restores the dialog shown before recreation.
            return;
        }
        DialogFragment newFragment = new AlertFragment();
        Bundle args = getIntent().getExtras();
        // All extras, including the dialog type, reach the factory as fragment arguments.
        newFragment.setArguments(args);
        newFragment.show(getFragmentManager(), "dialog_activity");
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Turns off the transition animation whenever the host leaves the foreground.
        overridePendingTransition(0, 0);
    }

    @SuppressLint("ValidFragment")
    // this Fragment is temporal, it's not a persistant one
    public static class AlertFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // The factory returns null when the host or the arguments are missing.
            return DialogFactory.createDialog(this.getActivity(), getArguments());
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Cancelling finishes the host, which shows nothing besides the dialog.
            AlertFragment.this.getActivity().finish();
        }
    }

}
