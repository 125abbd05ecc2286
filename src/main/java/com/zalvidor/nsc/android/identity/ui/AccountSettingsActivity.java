/*
 * Shows the account settings layout and opens ConfigurationScreenActivity when the configuration
 * row is tapped.
 */
package com.zalvidor.nsc.android.identity.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalvidor.nsc.android.identity.R;

public class AccountSettingsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_settings_activity);

		LinearLayout ltConfigurationActivity = (LinearLayout) findViewById(R.id.ltConfugurationActivity);
		ltConfigurationActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An explicit intent built on the application context; no result is expected back
				// from the configuration screen.
				Intent intent = new Intent(getApplicationContext(), ConfigurationScreenActivity.class);
				startActivity(intent);
			}
		});

	}

}
