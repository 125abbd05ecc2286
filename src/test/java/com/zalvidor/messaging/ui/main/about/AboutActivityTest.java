/*
 * Opens the about screen and reads the intents of the three entries on its preference screen. It
 * launches the legal notices screen with the first entry's intent to check the single version
 * line. The other two entries are checked only by the NOTICE_TYPE extra their intents carry.
 */
package com.zalvidor.messaging.ui.main.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.zalvidor.messaging.R;
import com.zalvidor.messaging.ui.main.legal.LegalNoticesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the legal notices screen with the entry's intent and gives its lines once loaded. */
    private static ListView notices(Intent intent) throws InterruptedException {
        LegalNoticesActivity activity = Robolectric.buildActivity(LegalNoticesActivity.class, intent).setup().get();
        // Polls at most 40 times, 50 ms of real sleep each (about two seconds), and idles the main
        // looper every round, because the list adapter may be set or filled after setup returns.
        // The loop stops early once the adapter is non-null and non-empty. The list view is
        // returned either way, so the caller's assertions fail if loading never finished.
        for (int i = 0; i < 40 && (activity.getListAdapter() == null || activity.getListAdapter().isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.getListView();
    }

    @Test
    public void theEntriesOpenTheVersionLineTheLicencesAndTheEula() throws InterruptedException {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) about.getFragmentManager().findFragmentById(R.id.fragment_about);
        // The screen must hold exactly three entries before they are read by index 0 to 2.
        assertEquals(3, fragment.getPreferenceScreen().getPreferenceCount());
        Intent[] entries = new Intent[3];
        for (int i = 0; i < 3; i++) {
            Preference entry = fragment.getPreferenceScreen().getPreference(i);
            entries[i] = entry.getIntent();
        }

        // Only the first entry's screen is opened. Its list has one line.
        ListView version = notices(entries[0]);
        assertEquals(1, version.getAdapter().getCount());
        assertEquals("Version 04.12.13", version.getAdapter().getItem(0));
        assertEquals("OSS", entries[1].getStringExtra("NOTICE_TYPE"));
        assertEquals("EULA", entries[2].getStringExtra("NOTICE_TYPE"));
    }
}
