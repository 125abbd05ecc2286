package com.zalvidor.harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The messaging app's start command (README, "Start commands"): launches the app through its launcher
 * intent with the stand-in host loaded from -Dhost.data, prints the visible texts of the screen and writes
 * target/screen-N.png, then does each step of -Dsteps (separated by ';') and shows the screen again:
 * tap:TEXT (a view, list row or options menu item showing that text, or a view or menu item id name; in an
 * open dialog first), tap:X,Y (a point of the picture), type:ID=TEXT, back,
 * incoming:JID=TEXT (a message delivered by the stand-in messaging service). Intents and broadcasts that only
 * other apps receive are printed with their extras.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartMessagingApp {

    private final Deque<Activity> mScreens = new ArrayDeque<>();
    private DeviceHarness mHarness;
    private int mShots;
    private int mBroadcasts;

    @Test
    public void run() throws IOException {
        mHarness = DeviceHarness.start();
        String data = System.getProperty("host.data", "");
        if (!data.isEmpty()) {
            try (FileReader reader = new FileReader(data)) {
                mHarness.load(reader);
            }
        }
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName));
        show("start");
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                step(step.trim());
                show(step.trim());
            }
        }
    }

    private void step(String step) {
        Activity screen = mScreens.peek();
        String argument = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:")) {
            tap(screen, argument);
        } else if (step.startsWith("type:")) {
            String[] idAndText = argument.split("=", 2);
            ((TextView) screen.findViewById(id(screen, idAndText[0]))).setText(idAndText[1]);
        } else if (step.equals("back")) {
            screen.onBackPressed();
        } else if (step.startsWith("incoming:")) {
            String[] jidAndText = argument.split("=", 2);
            mHarness.messagingService().receive(jidAndText[0], jidAndText[0], jidAndText[1]);
        } else {
            throw new IllegalArgumentException("Unknown step " + step);
        }
        settle();
    }

    private void tap(Activity screen, String target) {
        if (target.matches("\\d+,\\d+")) {
            String[] xy = target.split(",");
            touch(screen.getWindow().getDecorView(), Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            return;
        }
        Dialog dialog = dialog();
        View button = dialog == null ? null : find(dialog.getWindow().getDecorView(), target);
        if (button != null) {
            touch(dialog.getWindow().getDecorView(), button);
            return;
        }
        View view = find(screen.getWindow().getDecorView(), target);
        if (view == null && id(screen, target) != 0) {
            view = screen.findViewById(id(screen, target));
        }
        if (view != null) {
            View row = view;
            while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            if (!row.isClickable() && row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            } else {
                touch(screen.getWindow().getDecorView(), view);
            }
            return;
        }
        // The options menu as the window holds it for the action bar and its overflow.
        Object panel = ReflectionHelpers.callInstanceMethod(screen.getWindow(), "getPanelState",
                ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
        Menu menu = panel == null ? null : ReflectionHelpers.getField(panel, "menu");
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.isEnabled() && (target.contentEquals(item.getTitle())
                    || item.getItemId() == id(screen, target))) {
                menu.performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        throw new IllegalArgumentException("Nothing shows " + target);
    }

    /** A finger's tap on the middle of the view. */
    private static void touch(View window, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(window, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A finger's tap at that point of the window, delivered as the touch screen delivers it. */
    private static void touch(View window, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The dialog open over the screen, or null. */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The intent with the values of its extras. */
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(intent.toString());
        if (intent.getData() != null) {
            text.append(' ').append(intent.getDataString());
        }
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            text.append(' ').append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return text.toString();
    }

    private static int id(Activity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the device until it is idle, giving the loaders' background work a moment: opens the screens
     * that were started, drops those that finished.
     */
    private void settle() {
        for (int i = 0; i < 5; i++) {
            mHarness.runStartedServices();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Intent started;
        while ((started = shadowOf(mScreens.peek()).getNextStartedActivity()) != null) {
            if (started.getComponent() == null) {
                started.setComponent(started.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
            }
            if (started.getComponent() != null
                    && started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                open(started);
            } else {
                System.out.println("(intent for another app: " + describe(started) + ")");
            }
        }
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (; mBroadcasts < broadcasts.size(); mBroadcasts++) {
            if (shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(broadcasts.get(mBroadcasts)).isEmpty()) {
                System.out.println("(broadcast for another app: " + describe(broadcasts.get(mBroadcasts)) + ")");
            }
        }
        while (mScreens.size() > 1 && mScreens.peek().isFinishing()) {
            mScreens.pop();
        }
        mHarness.runStartedServices();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            mScreens.push(Robolectric.buildActivity(type, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    private void show(String after) throws IOException {
        Activity screen = mScreens.peek();
        System.out.println("=== " + screen.getClass().getSimpleName() + " after " + after + " ===");
        if (screen.getActionBar() != null && screen.getActionBar().getTitle() != null) {
            System.out.println("[title] " + screen.getActionBar().getTitle());
        }
        View decor = screen.getWindow().getDecorView();
        print(decor);
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            // The dialog's window, centred over the screen.
            View window = dialog.getWindow().getDecorView();
            System.out.println("[dialog]");
            print(window);
            window.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            canvas.translate((480 - window.getWidth()) / 2f, (800 - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File png = new File("target", "screen-" + (++mShots) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + png + ")");
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
