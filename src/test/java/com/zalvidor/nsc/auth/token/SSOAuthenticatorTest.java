/*
 * Tests the SSO token client classes, SSOAuthenticator, SSOEventHandler and the SSOAuthentication
 * adapter, against the host's TokenService and a harness holding alice's stored password. Every
 * listener appends a short line to heard, and each test compares the whole list, so the order of
 * events and the absence of extra replies both count. Requests travel as started services, so
 * runStartedServices follows each request. The token listener decodes the token's payload with
 * IdentityController.decodeData and records only its scope claim.
 */
package com.zalvidor.nsc.auth.token;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.zalvidor.cs.internal.identity.controller.IdentityController;
import com.zalvidor.harness.DeviceHarness;
import com.zalvidor.harness.StickyBroadcastContextImpl;
import com.zalvidor.ns.common.authentication.SSOAuthentication;
import com.zalvidor.ns.common.settingsprovider.DbSettingsProvider;
import com.zalvidor.nsc.android.common.AndroidResources;
import com.zalvidor.nsc.auth.signinsignoutevent.SSOEventHandler;
import com.zalvidor.nsc.auth.signinsignoutevent.SignInSignOutEventListener;
import com.zalvidor.nsc.common.common.auth.CommonTokenListener;
import com.zalvidor.nsc.common.common.auth.IAuthentication;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SSO token library against TokenService and the sign-in server stand-in, alice's password stored. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StickyBroadcastContextImpl.class)
public class SSOAuthenticatorTest {

    /**
     * Prefix of the intent actions the host's TokenService handles, such as LOGOFF_REQUEST and
     * TOKEN_REQUEST.
     */
    private static final String IDENTITY = "com.zalvidor.nsc.android.identity.";

    private final Application app = RuntimeEnvironment.getApplication();
    /** What the listeners heard: "signed in", "signed out", "token <scope claim>" or "error <code>". */
    private final List<String> heard = new ArrayList<>();
    private final TokenListener tokens = new TokenListener() {
        @Override
        public void onTokenReceived(String token) {
            try {
                // The scope claim is a JSON array, and its string form, such as ["a","b"], is what
                // the expected lists compare against.
                heard.add("token " + new JSONObject(IdentityController.decodeData(token)).getJSONArray("scope"));
            } catch (Exception e) {
                // A token that cannot be decoded is recorded rather than thrown, so the list
                // comparison fails and shows the cause.
                heard.add("token " + e);
            }
        }

        @Override
        public void onTokenRequestError(String errorCode, String errorMsg) {
            // Only the code is kept, so the assertions do not depend on the message wording.
            heard.add("error " + errorCode);
        }
    };
    private DeviceHarness harness;

    @Before
    public void start() {
        harness = DeviceHarness.start(new StringReader("{\"sign_in\": [{\"user\": \"alice\", \"password\": \"alice-pass\"}],"
                + " \"settings\": {\"identity.ImodUser\": \"alice\", \"identity.ImodPassword\": \"alice-pass\"}}"));
        // The stand-in messaging service asks for its token when it starts.
        harness.runStartedServices();
    }

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void tokensOfTheRequestedScopesAndSignInAndOutEvents() throws Exception {
        SSOEventHandler events = new SSOEventHandler();
        events.registerForSignInOutEvents(app, new SignInSignOutEventListener() {
            @Override
            public void onSignedIn() {
                heard.add("signed in");
            }

            @Override
            public void onSignedOut() {
                heard.add("signed out");
            }
        });
        // Alice logged in during start(), yet the expected list opens with "signed in": the
        // handler hears the current state once it is registered and the looper has run.
        harness.idle();

        new SSOAuthenticator().requestToken(app, tokens, SSOAuthenticator.scopeForWatcher());
        harness.runStartedServices();
        // After logging off, the next request logs in again with the stored credentials, which
        // gives the "signed out", "signed in" pair in the expected list.
        app.startService(new Intent(IDENTITY + "LOGOFF_REQUEST").setPackage(DeviceHarness.HOST_PACKAGE)
                .putExtra("package", app.getPackageName()));
        harness.runStartedServices();
        // The NSC services' adapter, with the application context that NSCService.onCreate hands it.
        AndroidResources.setContext(app);
        // Built after setContext, because the adapter works through AndroidResources' context.
        IAuthentication authentication = new SSOAuthentication();
        authentication.requestToken(new CommonTokenListener() {
            @Override
            public void onTokenReceived(String token) {
                tokens.onTokenReceived(token);
            }

            @Override
            public void onTokenRequestError(String errorCode, String errorDescription) {
                tokens.onTokenRequestError(errorCode, errorDescription);
            }
        }, authentication.getScopeFor(IAuthentication.FeaturesUsingAuthentication.LOCATION_REPORTING));
        harness.runStartedServices();
        // Unregistered before the assertion, so later broadcasts cannot add lines to heard.
        events.unregisterFromSignInOutEvents(app);

        // Watcher scopes yield the two watch scopes; location reporting yields the register scope.
        assertEquals(Arrays.asList("signed in", "token [\"msi_unsapi_presence.watch\",\"msi_unsapi_location.watch\"]",
                "signed out", "signed in", "token [\"msi_uns.register\"]"), heard);
    }

    @Test
    public void aRequestTakesOnlyAReplyWithAllItsScopesOrAnErrorAndNoneOnceDropped() throws Exception {
        SSOAuthenticator sso = new SSOAuthenticator();
        // Another client of the app asks first for one of the scopes; its reply reaches this request's receiver too.
        app.startService(new Intent(IDENTITY + "TOKEN_REQUEST").setPackage(DeviceHarness.HOST_PACKAGE)
                .putExtra("package", app.getPackageName()).putExtra("scope", "msi_unsapi_location.watch")
                .putExtra("credentials", "default"));
        // The other client's reply carries only one of the two watcher scopes, so this request
        // ignores it and records the single reply that has both.
        sso.requestToken(app, tokens, SSOAuthenticator.scopeForWatcher());
        harness.runStartedServices();

        sso.requestToken(app, tokens, SSOAuthenticator.scopeForSipPresence());
        // Dropped before any service runs, so this request's reply is never heard.
        sso.dropTokenRequest(app);
        harness.runStartedServices();

        // With an empty server address, the next request fails, and error code 0004 is recorded.
        DbSettingsProvider.getInstance(app).write("identity.IdmServerAddress", "");
        sso.requestToken(app, tokens, SSOAuthenticator.scopeForLocation());
        harness.runStartedServices();

        assertEquals(Arrays.asList("token [\"msi_unsapi_presence.watch\",\"msi_unsapi_location.watch\"]", "error 0004"),
                heard);
    }
}
