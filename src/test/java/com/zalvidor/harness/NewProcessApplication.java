package com.zalvidor.harness;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.zalvidor.cs.internal.identity.controller.IdentityController;
import com.zalvidor.cs.internal.ww.utilities.SingletonFactory;
import com.zalvidor.messaging.sso.SsoProvider;
import com.zalvidor.ns.common.settingsprovider.DbSettingsProvider;
import com.zalvidor.nsc.android.identity.ISApplication;
import com.zalvidor.nsc.android.identity.SettingsStorage;
import com.zalvidor.nsc.android.identity.TokenService;
import com.zalvidor.nsc.android.identity.TokenStorage;
import com.zalvidor.nsc.android.identity.adapters.RefreshTokenAdapter;

import org.robolectric.util.ReflectionHelpers;

/**
 * The manifest's Application as every test starts it (src/test/resources/robolectric.properties). Robolectric
 * gives each test a new application but keeps the loaded classes, and with them the process-wide singletons
 * of the test before; a device starts each process without them. This drops them before the app's own start.
 */
public class NewProcessApplication extends ISApplication {

    @Override
    protected void attachBaseContext(Context base) {
        ReflectionHelpers.setStaticField(DbSettingsProvider.class, "instance", null);
        // Else the receivers of the last test's threads, still waiting on its login page, hear this one's.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(SettingsStorage.class, "instance", null);
        ReflectionHelpers.setStaticField(SingletonFactory.class, "instance", null);
        TokenStorage.getInstance().clearLoginData();
        ReflectionHelpers.setField(TokenStorage.getInstance(), "initialized", false);
        ReflectionHelpers.setStaticField(TokenService.class, "mRefreshTokenAdapter",
                new RefreshTokenAdapter.DefaultRefreshTokenAdapter());
        Object sso = ReflectionHelpers.getStaticField(SsoProvider.class, "sInstance");
        ReflectionHelpers.setField(sso, "mPendingTokenrequest", false);
        ReflectionHelpers.setField(sso, "mContext", null);
        ReflectionHelpers.setField(sso, "iIdentityController", new IdentityController());
        super.attachBaseContext(base);
    }
}
