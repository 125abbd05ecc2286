/*
 * Robolectric tests that drive the identity app's account, settings, configuration and dialog
 * screens against a DeviceHarness. The harness is built from a JSON script that holds one sign-in
 * account and matching stored settings. Each test gets a fresh harness from signIn, and stop tears
 * it down. Work queued by startService only happens when runStartedServices is called, so the
 * tests call it after every click that asks the token service for something. The helpers open
 * activities from intents, follow the activity a screen started and click buttons on the newest
 * dialog; the tests then read the view texts and TokenService's static login state.
 */
package com.zalvidor.nsc.android.identity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.zalvidor.harness.DeviceHarness;
import com.zalvidor.nsc.android.identity.R;
import com.zalvidor.nsc.android.identity.SettingsStorage;
import com.zalvidor.nsc.android.identity.TokenService;
import com.zalvidor.ns.common.settingsprovider.DbSettingsProvider;

import java.io.StringReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceHarness harness;

    @Before
    public void signIn() {
        // The sign_in list holds the credentials the sign-in server accepts, and the settings
        // store the same pair, so logging in needs no typing; the help desk phone is read back in
        // the dialog test.
        harness = DeviceHarness.start(new StringReader("{\"sign_in\": [{\"user\": \"alice\", \"password\": \"alice-pass\"}],"
                + " \"settings\": {\"identity.ImodUser\": \"alice\", \"identity.ImodPassword\": \"alice-pass\","
                + " \"common.HelpDeskPhone\": \"5550100\"}}"));
        // The stand-in messaging service asks for its token, which logs alice in.
        harness.runStartedServices();
    }

    @After
    public void stop() {
        harness.stop();
    }

    /** Opens the screen that the activity started. */
    private Activity next(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
        // the next one; if the screen started nothing, open gets null and fails.
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Opens the screen of the intent, resolved as Android does. */
    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) {
        // Implicit intents, such as the action string used by the first test, carry no component
        // until resolveActivity matches them against the manifest's filters; if nothing matches,
        // the component stays null and the next line throws.
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        try {
            // setup drives the activity through create, start and resume, so its views exist and
            // can be read and clicked at once.
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()),
                    intent).setup().get();
        } catch (ClassNotFoundException e) {
            // Rethrown as an AssertionError so a bad class name fails the test without a checked
            // exception in every caller.
            throw new AssertionError(e);
        }
    }

    /**
     * A dialog answer can start a service, for example the logoff request, so the queued services
     * are run before the test checks any state.
     */
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        harness.runStartedServices();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void accountScreenShowsTheUserAndLogsOutThroughItsDialog() {
        Activity account = open(new Intent("ACTION_VIEW_NSC_ACCOUNT"));
        assertEquals("alice", text(account, R.id.tvUsername));
        // Only the prefix is checked, so the rest of this text is left free.
        assertTrue(text(account, R.id.tvLoginState).startsWith("Logged in "));

        account.findViewById(R.id.btLogin).performClick();
        // The click opens a confirming screen, and opening it shows the dialog that answer then
        // clicks.
        next(account);
        answer(DialogInterface.BUTTON_POSITIVE);

        assertFalse(TokenService.isLoggedIn());
        assertEquals("Logged out", text(account, R.id.tvLoginState));
        assertEquals("Log in", text(account, R.id.btLogin));

        // Once logged out the same button logs in again with the stored credentials, but only
        // after the started services run.
        account.findViewById(R.id.btLogin).performClick();
        harness.runStartedServices();
        assertTrue(text(account, R.id.tvLoginState).startsWith("Logged in "));
    }

    @Test
    public void configurationScreenSavesTheServerAddressAndCreatesTheAccount() {
        Activity account = open(new Intent(app, AccountActivity.class));
        account.findViewById(R.id.ltButton).performClick();
        Activity settings = next(account);
        settings.findViewById(R.id.ltConfugurationActivity).performClick();
        Activity configuration = next(settings);
        TextView address = (TextView) configuration.findViewById(R.id.server_address_textview);
        // The configuration screen is filled in with the address of the harness's sign-in server.
        assertEquals(harness.signInServer().getAddress(), address.getText().toString());

        address.setText("localhost");
        configuration.findViewById(R.id.button).performClick();

        // Clicking the button stores the typed address under this settings key and adds exactly
        // one account of the app's type.
        assertEquals("localhost", DbSettingsProvider.getInstance(app).read("identity.IdmServerAddress"));
        assertEquals(1, AccountManager.get(app).getAccountsByType("com.zalvidor.ns").length);
        assertTrue(configuration.isFinishing());
        // The screen finishes and returns to the account screen.
        assertEquals(AccountActivity.class.getName(), shadowOf(configuration).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void factoryDialogsLogOffAndShowTheErrorWithTheHelpDesk() {
        open(DialogFactory.getLogoffDialogIntent());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(TokenService.isLoggedIn());

        // The error code travels as an intent extra and is shown as the last line of the dialog
        // message.
        Activity details = open(new Intent(app, DetailsDialogActivity.class).putExtra("DETAILS_ERROR_CODE", "1005"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("\n1005"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button's dial intent is only seen after the looper runs; it is a tel: URI
        // built from the help desk phone in the script.
        harness.idle();
        assertEquals("tel:" + SettingsStorage.getInstance().getHelpDeskPhone(),
                shadowOf(details).getNextStartedActivity().getDataString());
        assertTrue(details.isFinishing());
    }

    @Test
    public void detailsDialogWithoutAnErrorCodeShowsTheInternalError() {
        open(new Intent(app, DetailsDialogActivity.class).putExtra("package", app.getPackageName()));

        String message = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // Without an error code, the last line of the message is the internal error string; if the
        // message had no newline, lastIndexOf gives -1 and the whole message is compared.
        assertEquals(app.getString(R.string.internal_error), message.substring(message.lastIndexOf('\n') + 1));
    }
}
