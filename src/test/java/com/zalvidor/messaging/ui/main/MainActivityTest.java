/*
 * Robolectric tests of the main conversation list. Each test gets a freshly started DeviceHarness,
 * optionally loads JSON host data into it, and launches MainActivity through the package's
 * launcher intent. The tests then read rows straight from the list's adapter, or check the intent
 * that a row click starts. The harness is stopped after every test.
 */
package com.zalvidor.messaging.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.harness.DeviceHarness;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.ui.thread.ThreadActivity;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Assigned anew in startHost before each test and stopped in stopHost after it, so every test
     * begins from a new harness.
     */
    private DeviceHarness harness;

    @Before
    public void startHost() {
        harness = DeviceHarness.start();
    }

    @After
    public void stopHost() {
        harness.stop();
    }

    /**
     * Builds the intent the launcher would send for this package, so the activity starts as it
     * would from the home screen. setup() runs it through create, start and resume. harness.idle()
     * then runs before the activity is returned, so callers read the list only after that step.
     */
    private MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        harness.idle();
        return activity;
    }

    private static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A null typeface counts as not bold. The BOLD bit is masked out of the style, so a
     * BOLD_ITALIC name also passes.
     */
    private static boolean isBold(View row) {
        TextView name = (TextView) row.findViewById(R.id.item_name);
        return name.getTypeface() != null && (name.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    @Test
    public void seededStoreListsItsThreadsNewestFirst() throws IOException {
        harness.load(new FileReader("stubs/sample-host.json"));
        ListView list = list(launch());

        // The sample file gives five threads. The first two rows are inflated directly from the
        // adapter (no convert view) to check the order and the first row's bold name.
        assertEquals(5, list.getAdapter().getCount());
        View dispatch = list.getAdapter().getView(0, null, list);
        View bob = list.getAdapter().getView(1, null, list);
        assertEquals("Dispatch", text(dispatch, R.id.item_name));
        assertEquals("Briefing at 13:00.", text(dispatch, R.id.item_content));
        assertTrue(isBold(dispatch));
        assertEquals("Bob Baker", text(bob, R.id.item_name));
        // Only the end of the second row's content is pinned, so anything shown before the body
        // does not break the check.
        assertTrue(text(bob, R.id.item_content).endsWith("Yes, from noon."));
    }

    @Test
    public void aVideoSnippetShowsItsDuration() {
        // One message carrying one downloaded video attachment with a duration of 65000 ms. That
        // is 65 seconds, so the row shows it as minutes and seconds: "01:05".
        harness.load(new StringReader("{\"messages\": [{\"jid\": \"erin@example.org\", \"author\": \"erin@example.org\","
                + " \"body\": \"Look\", \"date\": 1700000000000, \"attachments\": [{\"file\": \"stubs/media/crane.mp4\","
                + " \"mime_type\": \"video/mp4\", \"status\": \"DOWNLOADED\", \"duration\": 65000}]}]}"));
        ListView list = list(launch());

        assertEquals("01:05", text(list.getAdapter().getView(0, null, list), R.id.item_content));
    }

    @Test
    public void emptyStoreShowsTheComposeHint() {
        // Nothing is loaded into the harness here, so the list starts empty.
        MainActivity activity = launch();

        assertEquals(0, list(activity).getAdapter().getCount());
        TextView hint = (TextView) activity.findViewById(R.id.hint);
        assertNotNull(hint);
        // Only the start of the hint is compared with the string resource for the text before the
        // icon, since the hint goes on past that point.
        assertTrue(hint.getText().toString().startsWith(activity.getString(R.string.no_message_text_before_icon)));
    }

    @Test
    public void rowClickOpensThatThread() throws IOException {
        harness.load(new FileReader("stubs/sample-host.json"));
        MainActivity activity = launch();
        ListView list = list(activity);

        // Clicks the second row with its own position and adapter id, as a tap would. The started
        // intent is then read from the activity's shadow instead of launching ThreadActivity.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), started.getComponent().getClassName());
        // The thread screen receives the tapped conversation's address as the "address" parcelable
        // extra.
        MsiAddress address = started.getParcelableExtra("address");
        assertEquals("bob@example.org", address.getMessagingJid());
    }
}
