package com.zalvidor.harness;

import android.app.Application;
import android.content.Intent;

import com.zalvidor.cs.internal.identity.controller.IdentityController;
import com.zalvidor.cs.internal.identity.interfaces.IIdentityClient;
import com.zalvidor.cs.internal.identity.model.LogoffResponse;
import com.zalvidor.cs.internal.identity.model.TokenRequest;
import com.zalvidor.cs.internal.identity.model.TokenResponse;
import com.zalvidor.cs.internal.identity.service.IdentityService;
import com.zalvidor.nsc.android.identity.ui.WebViewActivity;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The identity app's start command (README, "Start commands"): runs TokenService and the account screens
 * under the device harness, with the sign-in server stand-in and the data of -Dhost.data, as a client app
 * (the Converged Services identity client) uses them. Prints each reply broadcast as it comes and the
 * screen after each step of -Dsteps (separated by ';'): token:SCOPE (a token request, credentials
 * "default"), logoff (a log-off request), account (the account screen, as the status notification opens
 * it), login:USER=PASSWORD (the user signs in on the login page), and tap:, type:, back as in the messaging
 * app's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartIdentityApp implements IIdentityClient {

    @Test
    public void run() throws IOException {
        DeviceHarness harness = Screens.startDevice();
        Application app = RuntimeEnvironment.getApplication();
        IdentityService client = new IdentityService();
        client.initialize(app, this);
        Screens screens = new Screens(harness);
        screens.settle();
        screens.show("start");
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            String argument = step.substring(step.indexOf(':') + 1);
            if (step.isEmpty()) {
                continue;
            } else if (step.startsWith("token:")) {
                client.tokenRequest(new TokenRequest(argument, "default"));
            } else if (step.equals("logoff")) {
                client.logOffRequest();
            } else if (step.equals("account")) {
                app.startActivity(new Intent("ACTION_VIEW_NSC_ACCOUNT").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (step.startsWith("login:")) {
                String[] userAndPassword = argument.split("=", 2);
                harness.logIn((WebViewActivity) screens.top(), userAndPassword[0], userAndPassword[1]);
            } else if (!screens.step(step)) {
                throw new IllegalArgumentException("Unknown step " + step);
            }
            screens.settle();
            screens.show(step);
        }
    }

    @Override
    public void tokenResponse(TokenResponse response) {
        System.out.println("[TOKEN_RESPONSE] retcode " + response.getRetcode() + ", " + response.getMessage()
                + (android.text.TextUtils.isEmpty(response.getToken()) ? "" : ", token " + IdentityController.decodeData(response.getToken())));
    }

    @Override
    public void logOffResponse(LogoffResponse response) {
        System.out.println("[LOGOFF_RESPONSE] retcode " + response.getRetcode() + ", " + response.getMessage());
    }

    @Override
    public void loggedOn() {
        System.out.println("[LOGGEDON_NOTIFICATION]");
    }

    @Override
    public void loggedOff() {
        System.out.println("[LOGGEDOFF_NOTIFICATION]");
    }
}
