/*
 * Shows whether the user is logged in, with the refresh-token time and user name, and lets one
 * button either open the log-off confirmation or ask TokenService to log in. The labels are read
 * from TokenService.isLoggedIn() on each onStart and are then kept current by a broadcast receiver
 * that listens for the logged-on and logged-off notifications. Tapping the settings row fires an
 * implicit ACTION_SETTINGS intent. If there is no action bar, the activity finishes before any
 * view is bound or the receiver is registered, and onDestroy depends on that.
 */
package com.zalvidor.nsc.android.identity.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvidor.nsc.android.identity.R;
import com.zalvidor.nsc.android.identity.SettingsStorage;
import com.zalvidor.nsc.android.identity.TokenService;
import com.zalvidor.nsc.android.identity.tools.ISLogger;

/**
 * Displays current log-in status and allows user to log out.
 * 
 */

public class AccountActivity extends Activity {
    private static final String TAG = "IdentityClient." + AccountActivity.class.getSimpleName();
    /**
     * Action of the implicit intent started when the settings row is tapped.
     */
    public static String ACTION_SETTINGS = "ACTION_NSC_SETTINGS";

    /**
     * These three fields are assigned only in the action-bar branch of onCreate, and updateUIState
     * dereferences them.
     */
    private Button loginButton;
    private TextView stateTextView;
    private TextView userNameTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity);

        ActionBar actionBar = getActionBar();
        // With no action bar the screen logs and finishes at once, so none of the listeners, views
        // or the receiver below are set up.
        if (actionBar == null) {
            ISLogger.e(TAG, "OnCreate(): actionBar is null");
            finish();
        } else {
            actionBar.setIcon(R.mipmap.ic_launcher);
            actionBar.setDisplayHomeAsUpEnabled(true);

            loginButton = (Button) findViewById(R.id.btLogin);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // What the button does is decided at tap time from the service state, not from
                    // its label, so a stale label still leads to the right action.
                    boolean isLoggedOn = TokenService.isLoggedIn();
                    if (isLoggedOn) {
                        // logout
                        Intent logoffDialogStart = new Intent(AccountActivity.this, LogoffDialogActivity.class);

                        logoffDialogStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(logoffDialogStart);
                    } else {
                        // Login is handed to TokenService as an explicit service start with an
                        // internal action. This screen learns the outcome only through the
                        // notifications stateReceiver listens for, or on the next onStart.
                        Intent loginRequest = new Intent(AccountActivity.this, TokenService.class);
                        loginRequest.setAction("INTERNAL_LOGIN_REQUEST");
                        startService(loginRequest);
                    }
                }
            });

            LinearLayout clickableLayout = (LinearLayout) findViewById(R.id.ltButton);
            clickableLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The intent names no component, so which screen opens depends on what
                    // declares ACTION_SETTINGS.
                    Intent intent = new Intent();
                    intent.setAction(ACTION_SETTINGS);
                    startActivity(intent);
                }
            });

            stateTextView = (TextView) findViewById(R.id.tvLoginState);
            userNameTextView = (TextView) findViewById(R.id.tvUsername);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zalvidor.nsc.android.identity.LOGGEDON_NOTIFICATION");
            intentFilter.addAction("com.zalvidor.nsc.android.identity.LOGGEDOFF_NOTIFICATION");
            // The receiver stays registered from here until onDestroy, so label updates also
            // arrive while the screen is stopped. Only senders holding the permission reach it.
            registerReceiver(stateReceiver, intentFilter, "com.zalvidor.nsc.android.permission.SEND_CLIENT_RESPONSES", null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the current state on each start, so the labels are right before any broadcast
        // arrives.
        updateUIState(TokenService.isLoggedIn());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stateTextView is non-null only when onCreate took the branch that registered the
        // receiver, so it marks that an unregister is due; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (stateTextView != null) {
            unregisterReceiver(stateReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; every item returns true, so the event is reported as
        // handled even for other items.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Maps the two notifications onto updateUIState; intents with a null or any other action are
     * ignored.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.zalvidor.nsc.android.identity.LOGGEDON_NOTIFICATION")) {
                    updateUIState(true);
                } else if (action.equals("com.zalvidor.nsc.android.identity.LOGGEDOFF_NOTIFICATION")) {
                    updateUIState(false);
                }
            }
        }
    };

    /**
     * When logged in, the state text is the logged_in string, a space, then the formatted
     * refresh-token timestamp, and the name comes from SettingsStorage. When logged out, all three
     * labels are fixed resource strings, with account_username shown as a placeholder name.
     */
    private void updateUIState(boolean isLoggedIn) {
        String state;
        String userName;
        String buttonAction;

        if (isLoggedIn) {
            String loginTime = SettingsStorage.getFormattedRefreshTokenTimestamp();
            state = getString(R.string.logged_in) + " " + loginTime;
            userName = SettingsStorage.getInstance().getUserName();
            buttonAction = getString(R.string.log_out);
        } else {
            state = getString(R.string.logged_out);
            userName = getString(R.string.account_username);
            buttonAction = getString(R.string.log_in);
        }
        stateTextView.setText(state);
        userNameTextView.setText(userName);
        loginButton.setText(buttonAction);

    }
}
