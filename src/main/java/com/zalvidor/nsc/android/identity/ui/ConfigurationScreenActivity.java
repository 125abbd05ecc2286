/*
 * Lets the user pick or type an identity server address, stores it, and registers the app's
 * account with AccountManager. The address field offers suggestions from the servers_array
 * resource and is refilled with the stored address on each resume. Confirming saves a non-empty
 * address, adds the account, returns the start intent's extras as the authenticator result, opens
 * AccountActivity, posts the current login-state notification and finishes.
 */
package com.zalvidor.nsc.android.identity.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.zalvidor.nsc.android.common.account.NSCAccount;
import com.zalvidor.nsc.android.identity.ISApplication;
import com.zalvidor.nsc.android.identity.R;
import com.zalvidor.nsc.android.identity.SettingsStorage;
import com.zalvidor.nsc.android.identity.tools.ISLogger;

public class ConfigurationScreenActivity extends AccountAuthenticatorActivity {
    private static final String TAG = "IdentityClient." + ConfigurationScreenActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuration_activity);

        Button button = (Button) findViewById(R.id.button);

        final Resources resources = ISApplication.getContext().getResources();
        // These are dropdown suggestions only; the user may still type any address.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                resources.getStringArray(R.array.servers_array));

        final AutoCompleteTextView textView = (AutoCompleteTextView) findViewById(R.id.server_address_textview);
        textView.setAdapter(adapter);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String address = textView.getText().toString();

                // An empty field keeps the address stored earlier instead of clearing it.
                if (!TextUtils.isEmpty(address)) {
                    SettingsStorage.getInstance().setIdmServerAddress(address);
                }

                // The account name is always the app name, so every confirmation tries to add the
                // same account. addAccountExplicitly returns false when it already exists, and the
                // flow goes on either way.
                String accName = ISApplication.getContext().getString(R.string.app_name);

                AccountManager.get(ConfigurationScreenActivity.this).addAccountExplicitly(
                        new Account(accName, NSCAccount.AUTHENTICATOR_TYPE), null, null);

                // Handing back the caller's extras completes the AccountManager add-account
                // request that started this screen, and RESULT_OK does the same for a plain
                // activity caller. Both must be set before finish(), because
                // AccountAuthenticatorActivity reports the result when it finishes.
                ConfigurationScreenActivity.this.setAccountAuthenticatorResult(getIntent().getExtras());
                ConfigurationScreenActivity.this.setResult(RESULT_OK, getIntent());

                ConfigurationScreenActivity.this.startActivity(new Intent(getApplicationContext(), AccountActivity.class));
                Notifications.notifyCurrentLoginState();
                finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Pre-fills the field with the stored address on every resume. Any failure while
            // reading it is logged and the field is left as it was.
            String serverAddress = SettingsStorage.getInstance().getIdmServerAddress();
            if (!TextUtils.isEmpty(serverAddress)) {
                AutoCompleteTextView autoTextView = (AutoCompleteTextView) findViewById(R.id.server_address_textview);
                autoTextView.setText(serverAddress);
            }

        } catch (Exception e) {
            // Only logged, so a failing settings read never stops the screen from resuming.
            ISLogger.e(TAG, e.getMessage(), e);
        }
    }

}
