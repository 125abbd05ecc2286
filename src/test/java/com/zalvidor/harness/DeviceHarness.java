package com.zalvidor.harness;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.MessagingServiceManager;
import com.zalvidor.cs.internal.mgm.MgmContract;
import com.zalvidor.cs.internal.mgm.MgmServiceManager;
import com.zalvidor.nsc.android.host.HostData;
import com.zalvidor.nsc.android.host.MessagingHostService;
import com.zalvidor.nsc.android.host.MessagingProvider;
import com.zalvidor.nsc.android.host.MgmHostService;
import com.zalvidor.nsc.android.host.MgmProvider;
import com.zalvidor.nsc.android.presence.PresenceService;
import com.zalvidor.nsc.android.identity.TokenService;
import com.zalvidor.messaging.sso.SsoProvider;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does under Robolectric what Android would do for the Converged Services host (package
 * com.zalvidor.nsc.android): installs the package, registers the stand-in providers and binders, and
 * delivers started-service intents to the services of the class path. Shared by the tests and the start
 * commands.
 */
public final class DeviceHarness {

    public static final String HOST_PACKAGE = "com.zalvidor.nsc.android";
    /** The push-to-talk client and the map app, which the thread screen hands calls and maps to. */
    public static final String PTT_PACKAGE = "com.zalvidor.ptt.mpttclient";
    public static final ComponentName MAP_ACTIVITY = new ComponentName("com.zalvidor.mapping", "com.zalvidor.mapping.MapActivity");

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();
    private int mStartId;

    private DeviceHarness() {
    }

    /** Installs the host and starts its providers and bound services. */
    public static DeviceHarness start() {
        DeviceHarness harness = new DeviceHarness();
        harness.install();
        return harness;
    }

    private void install() {
        ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
        PackageInfo host = new PackageInfo();
        host.packageName = HOST_PACKAGE;
        host.versionCode = 1;
        host.applicationInfo = new ApplicationInfo();
        host.applicationInfo.packageName = HOST_PACKAGE;
        pm.installPackage(host);
        addService(pm, TokenService.class, "com.zalvidor.nsc.android.identity.TOKEN_REQUEST",
                "com.zalvidor.nsc.android.identity.LOGOFF_REQUEST");

        provider(MessagingProvider.class, Messaging.AUTHORITY);
        provider(MgmProvider.class, MgmContract.AUTHORITY);
        provider(MgmProvider.class, MgmProvider.INTERNAL_AUTHORITY);

        bind(pm, MessagingHostService.class, MessagingServiceManager.MESSAGING_SERVICE_ACTION);
        bind(pm, MgmHostService.class, MgmServiceManager.MGM_BIND_SERVICE_ACTION);
        bind(pm, PresenceService.class, null);
        // The device: a back camera, and the permissions that the user would grant.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The push-to-talk client and a map app that finds resources are installed; they get no code here.
        PackageInfo ptt = new PackageInfo();
        ptt.packageName = PTT_PACKAGE;
        pm.installPackage(ptt);
        pm.addActivityIfNotPresent(MAP_ACTIVITY);
        IntentFilter findOnMap = new IntentFilter("com.zalvidor.mapping.intent.FIND_RESOURCE_ON_MAP");
        findOnMap.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(MAP_ACTIVITY, findOnMap);
        // The audio decoder, which Robolectric lacks: a WAV file plays as long as its samples last.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                wavMillis(ReflectionHelpers.getField(source, "dataSource")), 0));
        // Robolectric's native graphics look up their JNI classes on the first decode of a file, and attachment
        // loaders doing that at once on their worker threads abort the process: one decode on the main thread first.
        File probe = new File(mApp.getCacheDir(), "decode-probe");
        try {
            probe.createNewFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        BitmapFactory.decodeFile(probe.getPath());
        // No NSC watchdog service runs here: as on Android, a bind to it fails instead of connecting to nothing.
        shadowOf(mApp).declareActionUnbindable(ServiceID.WATCHDOG_SERVICE_ID.getName());
        // As on Android, unbinding a service does not report it disconnected to the client.
        shadowOf(mApp).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** The playing time of a PCM WAV file with a 44-byte header; 0 for a file that is none. */
    private static int wavMillis(String path) {
        try (RandomAccessFile wav = new RandomAccessFile(path, "r")) {
            wav.seek(28);
            int bytesPerSecond = Integer.reverseBytes(wav.readInt());
            return bytesPerSecond > 0 ? (int) ((wav.length() - 44) * 1000 / bytesPerSecond) : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    private static ComponentName addService(ShadowPackageManager pm, Class<? extends Service> cls, String... actions) {
        ComponentName component = new ComponentName(HOST_PACKAGE, cls.getName());
        pm.addServiceIfNotPresent(component);
        for (String action : actions) {
            pm.addIntentFilterForService(component, new IntentFilter(action));
        }
        return component;
    }

    private static void provider(Class<? extends ContentProvider> cls, String authority) {
        Robolectric.buildContentProvider(cls).create(authority);
    }

    /** Creates the service and answers binds to its action in the host package, or to its component. */
    private void bind(ShadowPackageManager pm, Class<? extends Service> cls, String action) {
        ComponentName component = action == null ? addService(pm, cls) : addService(pm, cls, action);
        Intent intent = action == null ? new Intent().setComponent(component) : new Intent(action).setPackage(HOST_PACKAGE);
        Service service = service(component.getClassName(), intent).get();
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(intent, component,
                service.onBind(intent));
    }

    /** The created service of that class, created now if need be; null for a class not on the class path. */
    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(String className, Intent intent) {
        return mServices.computeIfAbsent(className, name -> {
            try {
                return Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                return null;
            }
        });
    }

    /** Adds the individuals, groups and messages of a host data file (stubs/sample-host.json). */
    public DeviceHarness load(Reader json) {
        HostData.load(mApp, json);
        return this;
    }

    /** The messaging service, e.g. to deliver an incoming message. */
    public MessagingHostService messagingService() {
        return (MessagingHostService) mServices.get(MessagingHostService.class.getName()).get();
    }

    /** Runs what is due on the main looper. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper and hands the started services of the class path their intents, each service
     * created once, until nothing is left to do.
     */
    public void runStartedServices() {
        Intent started;
        do {
            idle();
            started = shadowOf(mApp).getNextStartedService();
            if (started != null) {
                ComponentName component = started.getComponent();
                if (component == null) {
                    ResolveInfo info = mApp.getPackageManager().resolveService(started, 0);
                    component = info == null ? null
                            : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
                }
                ServiceController<? extends Service> service =
                        component == null ? null : service(component.getClassName(), started);
                if (service != null) {
                    service.get().onStartCommand(started, 0, ++mStartId);
                }
            }
        } while (started != null);
    }

    /** Destroys the services and drops SsoProvider's receivers, as the end of the process does. */
    public void stop() {
        for (ServiceController<? extends Service> controller : mServices.values()) {
            controller.destroy();
        }
        mServices.clear();
        SsoProvider.getInstance(mApp).uninitialize();
    }
}
