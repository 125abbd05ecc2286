package com.zalvidor.harness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.zalvidor.cs.internal.messaging.model.MsiAddress;
import com.zalvidor.cs.internal.messaging.model.address.MsiAddressFactory;
import com.zalvidor.messaging.widget.AdvancedMessagingWidgetProvider;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The messaging app's start command (README, "Start commands"): launches the app through its launcher
 * intent with the stand-in host loaded from -Dhost.data, prints the visible texts of the screen and writes
 * target/screen-N.png, then does each step of -Dsteps (separated by ';') and shows the screen again:
 * tap:TEXT (a view, list row or options menu item showing that text, or a view or menu item id name),
 * tap:X,Y (a point of the picture), hold:TEXT=SECONDS or hold:X,Y=SECONDS (a press held that long),
 * type:ID=TEXT (added at the end of the field's text), back, js:OBJECT.METHOD(ARGUMENTS) (what the shown
 * page's script calls back), incoming:JID=TEXT (a message delivered by the stand-in messaging service),
 * widget (shows the home-screen widget), widget:ID (taps its view), compose:NAME=VALUE&... (another app's
 * ACTION_COMPOSE_MESSAGE), host-stops (the host's process ends). A dialog over the screen is printed and
 * pictured with it, and its buttons are tapped by their text; a toast is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = {DeviceCamera.class, DeviceRecorder.class, DeviceWebView.class})
public class StartMessagingApp {

    private static final int WIDGET_ID = 1;
    private View mWidget;

    @Test
    public void run() throws IOException {
        DeviceHarness harness = Screens.startDevice();
        Screens screens = new Screens(harness);
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        screens.open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName));
        screens.show("start");
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                // A typed text keeps its ending spaces, as a keyboard types them.
                step(harness, screens, step.trim().startsWith("type:") ? step.stripLeading() : step.trim());
                if (step.trim().equals("widget")) {
                    screens.show("Widget", step.trim(), mWidget);
                } else {
                    screens.show(step.trim());
                }
            }
        }
    }

    private void step(DeviceHarness harness, Screens screens, String step) {
        String argument = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("incoming:")) {
            String[] jidAndText = argument.split("=", 2);
            harness.messagingService().receive(jidAndText[0], jidAndText[0], jidAndText[1]);
            screens.settle();
        } else if (step.startsWith("widget")) {
            widget(screens, argument);
            screens.settle();
        } else if (step.startsWith("compose:")) {
            screens.open(compose(argument));
        } else if (step.equals("host-stops")) {
            harness.stopHost();
            screens.settle();
        } else if (!screens.step(step)) {
            throw new IllegalArgumentException("Unknown step " + step);
        }
    }

    /**
     * Places the home-screen widget on first use, as a launcher does (it then sends APPWIDGET_UPDATE);
     * widget:ID taps the widget's view of that id name.
     */
    private void widget(Screens screens, String target) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName provider = new ComponentName(app, AdvancedMessagingWidgetProvider.class);
        if (mWidget == null) {
            shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(WIDGET_ID, provider);
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {WIDGET_ID}));
            screens.settle();
        }
        mWidget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(WIDGET_ID);
        if (!target.isEmpty()) {
            mWidget.findViewById(Screens.id(screens.top(), target)).performClick();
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
}
