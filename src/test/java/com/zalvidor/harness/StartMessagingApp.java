package com.zalvidor.harness;

import java.io.IOException;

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
 * tap:X,Y (a point of the picture), type:ID=TEXT, back,
 * incoming:JID=TEXT (a message delivered by the stand-in messaging service).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartMessagingApp {

    @Test
    public void run() throws IOException {
        DeviceHarness harness = Screens.startDevice();
        Screens screens = new Screens(harness);
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        screens.open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName));
        screens.show("start");
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                step(harness, screens, step.trim());
                screens.show(step.trim());
            }
        }
    }

    private static void step(DeviceHarness harness, Screens screens, String step) {
        if (step.startsWith("incoming:")) {
            String[] jidAndText = step.substring(step.indexOf(':') + 1).split("=", 2);
            harness.messagingService().receive(jidAndText[0], jidAndText[0], jidAndText[1]);
            screens.settle();
        } else if (!screens.step(step)) {
            throw new IllegalArgumentException("Unknown step " + step);
        }
    }
}
