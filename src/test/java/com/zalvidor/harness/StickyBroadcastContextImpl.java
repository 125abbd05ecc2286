package com.zalvidor.harness;

import android.content.Intent;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ContextImpl with removeStickyBroadcast, which Robolectric leaves to a platform call that does
 * nothing: as on a device, the sticky broadcast of that action goes, and a receiver registered later no longer
 * gets it (TokenService's login-state broadcasts, each of which removes the other). For the classes that
 * declare it with @Config(shadows = StickyBroadcastContextImpl.class).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class StickyBroadcastContextImpl extends ShadowContextImpl {

    @Implementation
    protected void removeStickyBroadcast(Intent intent) {
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Map<String, Intent> sticky = ReflectionHelpers.getField(instrumentation, "stickyIntents");
        sticky.remove(intent.getAction());
    }
}
