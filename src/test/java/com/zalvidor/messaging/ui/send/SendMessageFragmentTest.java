/*
 * Tests the composer on the thread screen. Each test opens ThreadActivity as a tap in the main
 * list does: launch MainActivity, click the row, then build the activity from the recorded intent.
 * It drives the composer with touch events, clicks and text, then reads the results back through
 * MessagesStorage. Shadows for the camera, recorder and WebView come from @Config. settle()
 * advances the main looper a second at a time and lets the harness show the current screen's
 * views. waitFor() repeats settle() with real sleeps until work done on the app's own threads is
 * visible.
 */
package com.zalvidor.messaging.ui.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.Messaging.MessageBaseColumns.MessageStatus;
import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.MsiAttachment;
import com.zalvidor.cs.internal.messaging.model.MsiMessage;
import com.zalvidor.cs.internal.messaging.model.MsiThread;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.harness.DeviceCamera;
import com.zalvidor.harness.DeviceHarness;
import com.zalvidor.harness.DeviceRecorder;
import com.zalvidor.harness.DeviceWebView;
import com.zalvidor.messaging.R;
import com.zalvidor.messaging.msgcommon.provider.MessagesStorage;
import com.zalvidor.messaging.ui.input.WebMapFragment;
import com.zalvidor.messaging.ui.main.MainActivity;
import com.zalvidor.messaging.ui.thread.ThreadActivity;

import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The composer of the thread screen, as the conversation list opens it, against the stand-in host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = {DeviceCamera.class, DeviceRecorder.class, DeviceWebView.class})
public class SendMessageFragmentTest {

    // Child indexes within the input bar's tabs container, passed to tab().
    private static final int PHOTO = 1, LOCATION = 2, AUDIO = 3;

    private DeviceHarness harness;
    // The thread screen opened last by openThread. Until the first one opens it is null, and
    // settle() then only advances the looper.
    private Activity screen;
    // Read-only access to the stored threads and messages that the assertions inspect.
    private final MessagesStorage storage = new MessagesStorage(RuntimeEnvironment.getApplication().getContentResolver());

    @Before
    public void startHost() throws IOException {
        harness = DeviceHarness.start();
        harness.load(new FileReader("stubs/sample-host.json"));
    }

    @After
    public void stopHost() {
        harness.stop();
    }

    @Test
    public void typedTextIsSentIntoTheThreadAndItsConversationMovesToTheTop() {
        ThreadActivity bob = openThread("Bob Baker").get();

        type(bob, "See you at noon");
        bob.findViewById(R.id.send_button).performClick();

        // The send completes off the main thread, so the test polls until the newest stored
        // message carries the typed body.
        waitFor(() -> "See you at noon".equals(lastMessage("bob@example.org").getBody()));
        assertEquals(MessageStatus.MESSAGE_STATUS_SENT, lastMessage("bob@example.org").getMessageStatus());
        assertEquals("", text(bob, R.id.content));
        ListView list = (ListView) launchList().findViewById(android.R.id.list);
        // A freshly launched list shows this conversation in its first row.
        assertEquals("Bob Baker", text(list.getAdapter().getView(0, null, list), R.id.item_name));
    }

    @Test
    public void sendButtonFollowsTextAndAttachmentsAndAnEmptyMessageIsNotSent() {
        ThreadActivity bob = openThread("Bob Baker").get();
        View send = bob.findViewById(R.id.send_button);

        assertFalse(send.isEnabled());
        // A tap on the disabled button must not send. The newest message stays the sample body.
        touch(send, 0);
        settle();
        assertEquals("Yes, from noon.", lastMessage("bob@example.org").getBody());
        type(bob, "x");
        assertTrue(send.isEnabled());
        // setText("") clears the field, which disables the button again. A photo in the strip
        // alone enables it.
        type(bob, "");
        assertFalse(send.isEnabled());
        takePhoto(bob);
        assertTrue(send.isEnabled());
    }

    @Test
    public void textDraftIsKeptPerThreadAndRestored() {
        ActivityController<ThreadActivity> bob = openThread("Bob Baker");
        type(bob.get(), "Half a thought");
        // The draft is saved along the pause, stop and destroy path, which is why the controller
        // is returned rather than just the activity.
        bob.pause().stop().destroy();
        settle();

        assertEquals("Half a thought", thread("bob@example.org").getDraft());
        // The draft is kept per thread: the other conversation has none, and reopening each
        // restores only its own.
        assertNull(thread("static.dispatch@muc.example.org").getDraft());
        assertEquals("", text(openThread("Dispatch").get(), R.id.content));
        assertEquals("Half a thought", text(openThread("Bob Baker").get(), R.id.content));
    }

    @Test
    public void sendIsRefusedForAnIgnoredGroupAndWithoutTheService() {
        ThreadActivity dispatch = openThread("Dispatch").get();
        // Marks the group address as ignored in the content provider after the screen has opened,
        // then tries to send.
        RuntimeEnvironment.getApplication().getContentResolver().update(Messaging.Address.CONTENT_URI,
                ignored(MsiAddressFactory.createAddressUsingJidFormat("static.dispatch@muc.example.org")), null, null);
        type(dispatch, "Anyone there?");
        dispatch.findViewById(R.id.send_button).performClick();
        settle();
        assertEquals("Briefing at 13:00.", lastMessage("static.dispatch@muc.example.org").getBody());

        ThreadActivity bob = openThread("Bob Baker").get();
        // Stopping the host makes the next send fail with the no-service toast, and no message is
        // stored.
        harness.stopHost();
        type(bob, "Hello?");
        bob.findViewById(R.id.send_button).performClick();
        settle();
        assertEquals(bob.getString(R.string.no_service), ShadowToast.getTextOfLatestToast());
        assertEquals("Yes, from noon.", lastMessage("bob@example.org").getBody());
    }

    @Test
    public void photoGalleryPickVoiceNoteAndMapLocationAreSentAsAttachments() {
        ThreadActivity bob = openThread("Bob Baker").get();

        takePhoto(bob);
        bob.findViewById(R.id.move_to_gallery).performClick();
        RecyclerView gallery = (RecyclerView) bob.findViewById(R.id.photos_container);
        // The gallery must show two items before its first is picked.
        waitFor(() -> gallery.getChildCount() == 2);
        gallery.getChildAt(0).performClick();
        tab(bob, AUDIO);
        // Holds the record button for 2000 ms of looper time to make a voice note.
        touch(bob.findViewById(R.id.startButton), 2000);
        tab(bob, LOCATION);
        bob.findViewById(R.id.map_select_location).performClick();
        WebView map = (WebView) bob.findViewById(R.id.webview);
        // The object the map page registered as "jscallback" is called directly, as the page's
        // script would on a click.
        WebMapFragment.JavascriptCallback page = (WebMapFragment.JavascriptCallback) shadowOf(map).getJavascriptInterface("jscallback");
        page.onMapClick(52.37, 4.89);
        page.setCoord(52.37, 4.89);
        settle();
        // Photo, gallery pick, voice note and location make four attachments in the strip before
        // sending.
        assertEquals(4, strip(bob).getAdapter().getItemCount());
        bob.findViewById(R.id.send_button).performClick();

        waitFor(() -> lastMessage("bob@example.org").getAttachmentsCount() == 4);
        List<String> types = new ArrayList<>();
        try (Cursor c = bob.getContentResolver().query(Uri.withAppendedPath(Messaging.Attachments.CONTENT_URI_BY_MESSAGE_ID,
                Long.toString(lastMessage("bob@example.org").getMessageID())), null, null, null, null)) {
            while (c.moveToNext()) {
                types.add(MsiAttachment.getFromCursor(bob, c, c.getPosition()).getAttachment().getMimeType());
            }
        }
        // Sorting makes the check independent of the order the attachments were stored in.
        Collections.sort(types);
        assertEquals(List.of("application/json", "audio/mp4", "image/jpeg", "image/png"), types);
    }

    @Test
    public void theStripTakesTenAttachmentsRefusesTheEleventhAndADeletedOneMakesRoom() {
        ThreadActivity bob = openThread("Bob Baker").get();
        takePhoto(bob);
        // takePhoto already added the first picture, so the loop adds pictures 2 to 10. count is a
        // copy because the lambda needs an effectively final value.
        for (int i = 2; i <= 10; i++) {
            bob.findViewById(R.id.action).performClick();
            int count = i;
            waitFor(() -> strip(bob).getAdapter().getItemCount() == count);
        }

        bob.findViewById(R.id.action).performClick();
        settle();

        // The eleventh capture is refused: the strip stays at ten and a dialog shows the limit
        // message.
        assertEquals(10, strip(bob).getAdapter().getItemCount());
        assertEquals(bob.getString(R.string.attachments_limit_exceeded_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Deletes the first strip item and confirms; the freed slot then takes one more picture.
        strip(bob).getChildAt(0).findViewById(R.id.delete_icon_touch_area).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(9, strip(bob).getAdapter().getItemCount());
        bob.findViewById(R.id.action).performClick();
        waitFor(() -> strip(bob).getAdapter().getItemCount() == 10);
    }

    @Test
    public void attachmentsToAnIncapableRecipientAreConfirmedUntilTheWarningIsTurnedOff() {
        // An incoming message creates the thread that the test then opens by its list name.
        harness.messagingService().receive("suid.1.2.3@example.org", "suid.1.2.3@example.org", "Unit 3 on scene");
        ThreadActivity unit = openThread("Unit 3").get();
        takePhoto(unit);

        unit.findViewById(R.id.send_button).performClick();
        settle();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        ((CheckBox) warning.findViewById(R.id.skip)).setChecked(true);
        warning.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> lastMessage("suid.1.2.3@example.org").getAttachmentsCount() == 1);

        takePhoto(unit);
        unit.findViewById(R.id.send_button).performClick();
        // The body check tells the new message apart from the received one. The empty strip shows
        // the send went through.
        waitFor(() -> lastMessage("suid.1.2.3@example.org").getAttachmentsCount() == 1
                && !"Unit 3 on scene".equals(lastMessage("suid.1.2.3@example.org").getBody())
                && strip(unit).getAdapter().getItemCount() == 0);
        // No new dialog was shown, since the latest is still the first warning.
        assertEquals(warning, ShadowDialog.getLatestDialog());
    }

    // Launches the list the same way the launcher would, then idles the harness so the rows are
    // loaded.
    private MainActivity launchList() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity list = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        harness.idle();
        return list;
    }

    /** The thread screen as a tap on that conversation in the list opens it. */
    private ActivityController<ThreadActivity> openThread(String name) {
        MainActivity main = launchList();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Every row with that name is clicked, not only the first.
            if (name.equals(text(row, R.id.item_name))) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
            }
        }
        ActivityController<ThreadActivity> thread = Robolectric.buildActivity(ThreadActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Stored so settle() shows this screen's views while it advances time.
        screen = thread.get();
        settle();
        return thread;
    }

    /** Opens the camera panel and takes a picture, which joins the strip. */
    private void takePhoto(ThreadActivity thread) {
        tab(thread, PHOTO);
        // The count before capture, so the wait is for exactly one more item.
        int count = strip(thread).getAdapter().getItemCount();
        thread.findViewById(R.id.action).performClick();
        waitFor(() -> strip(thread).getAdapter().getItemCount() == count + 1);
    }

    /** The tabs of the input bar react to a finger's touch. */
    private void tab(ThreadActivity thread, int tab) {
        touch(((ViewGroup) thread.findViewById(R.id.tabs)).getChildAt(tab), 0);
        settle();
    }

    // Sends a down and an up at (1, 1) with the looper advanced by holdMillis in between; 0 gives
    // a plain tap. The up event's time is read after idleFor, so the hold lasts holdMillis of
    // device time.
    private static void touch(View view, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    // setText replaces the field's content, so an empty string clears it.
    private static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.content)).setText(text);
    }

    private static String text(Activity screen, int id) {
        // Searches the whole decor view, not only the content view.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static RecyclerView strip(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.attachments_container);
    }

    private static ContentValues ignored(MsiAddress group) {
        group.setAddressIgnored(true);
        return group.getContentValues();
    }

    private MsiThread thread(String jid) {
        // Two lookups: from the address to its thread, then the stored thread by that id, whose
        // draft the tests read.
        return storage.getThreadById(storage.getThreadForAddress(MsiAddressFactory.createAddressUsingJidFormat(jid)).getThreadId());
    }

    private MsiMessage lastMessage(String jid) {
        // Asks for a single message of the thread. get(0) throws if the thread has none.
        List<MsiMessage> messages = storage.getMessagesForThread(thread(jid).getThreadId(), 1);
        return messages.get(0);
    }

    /**
     * A second of the device's time passes: what the screen posted for later runs, and its shown views get
     * their surface or page.
     */
    private void settle() {
        // Ten steps of 100 ms of looper time. After each step the harness shows the current
        // screen's views, and finally the harness itself idles.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (screen != null) {
                harness.showViews(screen.getWindow().getDecorView());
            }
        }
        harness.idle();
    }

    /** Waits for what the app does on threads of its own, up to ten seconds. */
    private void waitFor(BooleanSupplier done) {
        // The condition is checked before each round, so the loop ends as soon as it holds.
        // Otherwise it runs at most 100 rounds of settle() plus 100 ms of real sleep. An interrupt
        // is recorded on the thread again rather than dropped. The final assertion fails the test
        // if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            settle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
