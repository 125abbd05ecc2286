package com.zalvidor.harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.messaging.widget.AdvancedMessagingWidgetProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The messaging app's start command (README, "Start commands"): launches the app through its launcher
 * intent with the stand-in host loaded from -Dhost.data, prints the visible texts of the screen and writes
 * target/screen-N.png, then does each step of -Dsteps (separated by ';') and shows the screen again:
 * tap:TEXT (a view, list row or options menu item showing that text, or a view or menu item id name),
 * tap:X,Y (a point of the picture), type:ID=TEXT (added at the end of the field's text), back,
 * incoming:JID=TEXT (a message delivered by the stand-in messaging service), widget (shows the home-screen
 * widget), widget:ID (taps its view), compose:NAME=VALUE&... (another app's ACTION_COMPOSE_MESSAGE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartMessagingApp {

    private final Deque<Activity> mScreens = new ArrayDeque<>();
    private DeviceHarness mHarness;
    private int mShots;
    private Toast mToast;
    private static final int WIDGET_ID = 1;
    private View mWidget;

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
            View field = screen.findViewById(id(screen, idAndText[0]));
            if (field instanceof SearchView) {
                ((SearchView) field).setQuery(((SearchView) field).getQuery() + idAndText[1], false);
            } else {
                ((TextView) field).append(idAndText[1]);
            }
        } else if (step.equals("back")) {
            screen.onBackPressed();
        } else if (step.startsWith("widget")) {
            widget(screen, argument);
        } else if (step.startsWith("compose:")) {
            open(compose(argument));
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
            touch(screen, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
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
                touch(screen, view);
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

    /**
     * Places the home-screen widget on first use, as a launcher does (it then sends APPWIDGET_UPDATE);
     * widget:ID taps the widget's view of that id name.
     */
    private void widget(Activity screen, String target) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName provider = new ComponentName(app, AdvancedMessagingWidgetProvider.class);
        if (mWidget == null) {
            shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(WIDGET_ID, provider);
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {WIDGET_ID}));
            settle();
        }
        mWidget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(WIDGET_ID);
        if (!target.isEmpty()) {
            mWidget.findViewById(id(screen, target)).performClick();
        }
    }

    /**
     * The intent that another app sends to compose a message: compose:NAME=VALUE&NAME=VALUE..., where a
     * NAME without dots stands for com.zalvidor.messaging.intent.COMPOSE_MESSAGE_NAME_EXTRA; the values of
     * MSIADDRESS and MSIADDRESSLIST are UNS ids, separated by spaces.
     */
    private static Intent compose(String extras) {
        Intent intent = new Intent("com.zalvidor.messaging.intent.ACTION_COMPOSE_MESSAGE");
        for (String extra : extras.split("&")) {
            String[] nameAndValue = extra.split("=", 2);
            if (nameAndValue.length < 2) {
                continue;
            }
            String name = nameAndValue[0].contains(".") ? nameAndValue[0]
                    : "com.zalvidor.messaging.intent.COMPOSE_MESSAGE_" + nameAndValue[0] + "_EXTRA";
            ArrayList<MsiAddress> addresses = new ArrayList<>();
            for (String unsId : nameAndValue[1].split(" ")) {
                addresses.add(MsiAddressFactory.createAddressUsingUnsIdFormat(unsId));
            }
            if (nameAndValue[0].equals("MSIADDRESSLIST")) {
                intent.putParcelableArrayListExtra(name, addresses);
            } else if (nameAndValue[0].equals("MSIADDRESS")) {
                intent.putExtra(name, addresses.get(0));
            } else {
                intent.putExtra(name, nameAndValue[1]);
            }
        }
        intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        return intent;
    }

    /** A finger's tap on the middle of the view. */
    private static void touch(Activity screen, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(screen, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A finger's tap at that point of the window, delivered as the touch screen delivers it. */
    private static void touch(Activity screen, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            screen.dispatchTouchEvent(event);
            event.recycle();
        }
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
     * Runs the device until it is idle, giving the loaders' background work and the animations a moment:
     * opens the screens that were started, drops those that finished.
     */
    private void settle() {
        for (int i = 0; i < 5; i++) {
            mHarness.runStartedServices();
            // 100 ms of the device's clock, for animations such as a pager's scroll
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
                System.out.println("(intent for another app: " + started + ")");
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
        boolean widget = after.equals("widget");
        System.out.println("=== " + (widget ? "Widget" : screen.getClass().getSimpleName()) + " after " + after + " ===");
        if (!widget && screen.getActionBar() != null && screen.getActionBar().getTitle() != null) {
            System.out.println("[title] " + screen.getActionBar().getTitle());
        }
        View decor = widget ? mWidget : screen.getWindow().getDecorView();
        print(decor);
        if (ShadowToast.getLatestToast() != mToast) {
            mToast = ShadowToast.getLatestToast();
            System.out.println("(toast: " + ShadowToast.getTextOfLatestToast() + ")");
        }
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Twice: in the first, a scroll that has run its time (a pager's) takes its end position.
        decor.draw(new Canvas(bitmap));
        decor.draw(new Canvas(bitmap));
        File png = new File("target", "screen-" + (++mShots) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: " + png + ")");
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
