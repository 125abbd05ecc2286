package com.zalvidor.harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The screens of the start commands, as a user sees and works them: opens the activities that were started and
 * drops those that finished, with the lifecycle that Android gives them, does the steps tap:TEXT (a view, list
 * row, options menu item or dialog button showing that text, or a view or menu item id name), tap:X,Y (a point
 * of the picture), hold:TEXT=SECONDS or hold:X,Y=SECONDS (a press held that long), js:OBJECT.METHOD(ARGUMENTS)
 * (what the shown page's script calls back), type:ID=TEXT (added at the end of the field's text) and back, and
 * prints the visible texts of the screen, its dialog and a new toast with a picture (target/screen-N.png).
 * Intents and broadcasts that only other apps receive are printed with their extras.
 */
final class Screens {

    private final Deque<Activity> mScreens = new ArrayDeque<>();
    private final DeviceHarness mHarness;
    private int mShots;
    private final Map<Activity, ActivityController<? extends Activity>> mLifecycles = new HashMap<>();
    private int mToasts;
    private int mBroadcasts;

    Screens(DeviceHarness harness) {
        mHarness = harness;
    }

    /** The device harness with the host data file of -Dhost.data, if one is given. */
    static DeviceHarness startDevice() throws IOException {
        String data = System.getProperty("host.data", "");
        try (Reader reader = data.isEmpty() ? new StringReader("{}") : new FileReader(data)) {
            return DeviceHarness.start(reader);
        }
    }

    /** The screen on top, or null. */
    Activity top() {
        return mScreens.peek();
    }

    /** Does a tap:, hold:, js:, type: or back step and lets the device settle; false for another step. */
    boolean step(String step) {
        Activity screen = mScreens.peek();
        String argument = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:")) {
            tap(screen, argument, 0);
        } else if (step.startsWith("hold:")) {
            String[] targetAndSeconds = argument.split("=", 2);
            tap(screen, targetAndSeconds[0], (long) (Double.parseDouble(targetAndSeconds[1]) * 1000));
        } else if (step.startsWith("js:")) {
            page(screen, argument);
        } else if (step.startsWith("type:")) {
            String[] idAndText = argument.split("=", 2);
            View field = screen.findViewById(id(screen, idAndText[0]));
            if (field instanceof SearchView) {
                ((SearchView) field).setQuery(((SearchView) field).getQuery() + idAndText[1], false);
            } else {
                ((TextView) field).append(idAndText[1]);
            }
        } else if (step.equals("back")) {
            screen.onBackPressed();
        } else {
            return false;
        }
        settle();
        return true;
    }

    /** A tap on the target, or a press held that long. */
    private void tap(Activity screen, String target, long holdMillis) {
        if (target.matches("\\d+,\\d+")) {
            String[] xy = target.split(",");
            touch(screen.getWindow().getDecorView(), Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), holdMillis);
            return;
        }
        Dialog dialog = dialog(screen);
        View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), target);
        if (view == null) {
            view = find(screen.getWindow().getDecorView(), target);
        }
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
                touch(view, holdMillis);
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

    /** The dialog that the screen shows last, or null. */
    private static Dialog dialog(Activity screen) {
        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A dialog made on another context than an activity has no owner.
            if (dialog.isShowing() && (dialog.getOwnerActivity() == screen || dialog.getOwnerActivity() == null)) {
                shown = dialog;
            }
        }
        return shown;
    }

    /** A finger's tap (or press held that long) on the middle of the view. */
    private static void touch(View view, long holdMillis) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, holdMillis);
    }

    /**
     * A finger's tap (or press held that long) at that point of the window, delivered as the touch screen
     * delivers it.
     */
    private static void touch(View window, float x, float y, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
        if (holdMillis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        }
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * What the page in the shown WebView does by script: OBJECT.METHOD(ARGUMENTS) calls that method of
     * the object that the app handed the page, the arguments separated by ','.
     */
    private static void page(Activity screen, String call) {
        WebView page = webView(screen.getWindow().getDecorView());
        Matcher parts = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)").matcher(call);
        if (page == null || !parts.matches()) {
            throw new IllegalArgumentException("No page shown, or not OBJECT.METHOD(ARGUMENTS): " + call);
        }
        Object target = shadowOf(page).getJavascriptInterface(parts.group(1));
        String[] arguments = parts.group(3).isEmpty() ? new String[0] : parts.group(3).split(",", -1);
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(parts.group(2)) && method.getParameterCount() == arguments.length) {
                Object[] values = new Object[arguments.length];
                for (int i = 0; i < values.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    values[i] = type == double.class ? Double.valueOf(arguments[i])
                            : type == boolean.class ? Boolean.valueOf(arguments[i]) : arguments[i];
                }
                try {
                    method.invoke(target, values);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
        throw new IllegalArgumentException("The page's " + parts.group(1) + " has no " + call);
    }

    private static WebView webView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static int id(Activity screen, String name) {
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
     * Runs the device until it is idle, giving the loaders' background work and the animations a moment:
     * opens the screens that were started, drops those that finished.
     */
    void settle() {
        for (int i = 0; i < 10; i++) {
            mHarness.runStartedServices();
            if (!mScreens.isEmpty()) {
                mHarness.showViews(mScreens.peek().getWindow().getDecorView());
            }
            // A user's pace: what the screens post for later (panel sizing, timers, animations) comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (started.getComponent() == null) {
                started.setComponent(started.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
            }
            if (started.getComponent() != null
                    && started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                if (!mScreens.isEmpty() && mScreens.peek().getComponentName().equals(started.getComponent())
                        && launchMode(started) == ActivityInfo.LAUNCH_SINGLE_TOP) {
                    // As Android does: a single-top screen on top gets the intent instead of a new copy.
                    mLifecycles.get(mScreens.peek()).newIntent(started);
                } else {
                    open(started);
                }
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
        boolean cameBack = false;
        while (!mScreens.isEmpty() && mScreens.peek().isFinishing()) {
            // As Android does: the finished screen pauses, the one below comes back, the finished one ends.
            ActivityController<? extends Activity> finished = mLifecycles.remove(mScreens.pop());
            finished.pause();
            if (!mScreens.isEmpty()) {
                mLifecycles.get(mScreens.peek()).restart().resume();
                cameBack = true;
            }
            finished.stop().destroy();
        }
        mHarness.runStartedServices();
        if (cameBack) {
            // As after open(): the screen that came back gets its moment, its loaders reload before it is shown.
            settle();
        }
    }

    private static int launchMode(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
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

    @SuppressWarnings("unchecked")
    void open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // As Android does: the screen below pauses, the new one starts, the one below stops.
            Activity below = mScreens.peek();
            if (below != null) {
                mLifecycles.get(below).pause();
            }
            ActivityController<? extends Activity> lifecycle = Robolectric.buildActivity(type, intent).setup();
            mScreens.push(lifecycle.get());
            mLifecycles.put(lifecycle.get(), lifecycle);
            if (below != null) {
                mLifecycles.get(below).stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    void show(String after) throws IOException {
        Activity screen = mScreens.peek();
        if (screen == null) {
            System.out.println("=== no screen after " + after + " ===");
            return;
        }
        System.out.println("=== " + screen.getClass().getSimpleName() + " after " + after + " ===");
        if (screen.getActionBar() != null && screen.getActionBar().getTitle() != null) {
            System.out.println("[title] " + screen.getActionBar().getTitle());
        }
        Dialog dialog = dialog(screen);
        picture(screen.getWindow().getDecorView(), dialog == null ? null : dialog.getWindow().getDecorView());
    }

    /** Shows a view that no screen holds, such as the home-screen widget. */
    void show(String name, String after, View view) throws IOException {
        System.out.println("=== " + name + " after " + after + " ===");
        picture(view, null);
    }

    /** Prints the texts of the window, of its dialog and of a new toast, and writes their picture. */
    private void picture(View window, View dialog) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(window, canvas, View.MeasureSpec.EXACTLY);
        if (dialog != null) {
            // A dialog shows over the dimmed screen, in its middle.
            System.out.println("[dialog]");
            canvas.drawColor(0x99000000);
            draw(dialog, canvas, View.MeasureSpec.AT_MOST);
        }
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File("target", "screen-" + (++mShots) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + png + ")");
    }

    /** Prints the window's texts and draws it, a dialog in the middle of the picture. */
    private static void draw(View window, Canvas canvas, int mode) {
        print(window);
        window.measure(View.MeasureSpec.makeMeasureSpec(480, mode), View.MeasureSpec.makeMeasureSpec(800, mode));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        canvas.save();
        canvas.translate((480 - window.getWidth()) / 2f, (800 - window.getHeight()) / 2f);
        // A first pass, in which a scroll that has run its time (a pager's) takes its end position.
        window.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        window.draw(canvas);
        canvas.restore();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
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
