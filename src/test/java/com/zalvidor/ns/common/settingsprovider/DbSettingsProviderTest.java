package com.zalvidor.ns.common.settingsprovider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.zalvidor.harness.DeviceHarness;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DbSettingsProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DeviceHarness harness = DeviceHarness.start();

    @After
    public void stop() {
        harness.stop();
    }

    @Test
    public void aWriteReachesListenersAndObserversOfTheKeyAndItsNamespace() {
        final List<String> changes = new ArrayList<>();
        DbSettingsProvider settings = DbSettingsProvider.getInstance(context);
        settings.registerOnPreferenceChangedListener((preferences, key) -> changes.add("listener " + key));
        context.getContentResolver().query(SettingsContract.URI_ALL_SETTINGS_VALUES, null, null, null, null).close();
        for (String path : new String[] {"values/common.UserName", "common"}) {
            context.getContentResolver().registerContentObserver(Uri.withAppendedPath(SettingsContract.BASE_CONFIGURATION_URI, path),
                    true, new ContentObserver(null) {
                        @Override
                        public void onChange(boolean selfChange, Uri uri) {
                            changes.add(path + " " + uri.getLastPathSegment());
                        }
                    });
        }

        settings.write("common.UserName", "carol");
        harness.idle();

        Collections.sort(changes);
        assertEquals(List.of("common common.UserName", "listener common.UserName",
                "values/common.UserName common.UserName"), changes);
    }

    @Test
    public void aRestartKeepsStoredValuesButRenewsTheVersionAndContextFlag() {
        DbSettingsProvider settings = DbSettingsProvider.getInstance(context);
        settings.write("common.UserName", "carol");
        settings.write("context.IsEnabled", "0");
        settings.write("common.Version", "01.00.00");

        // The next process builds the settings anew over the same database.
        ReflectionHelpers.setStaticField(DbSettingsProvider.class, "instance", null);
        settings = DbSettingsProvider.getInstance(context);

        assertEquals("carol", settings.read("common.UserName"));
        assertEquals("1", settings.read("context.IsEnabled"));
        assertEquals("04.12.13", settings.read("common.Version"));
        assertEquals("", settings.read("no.SuchKey"));
    }
}
