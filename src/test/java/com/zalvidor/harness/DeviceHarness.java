package com.zalvidor.harness;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalvidor.cs.internal.messaging.Messaging;
import com.zalvidor.cs.internal.messaging.MessagingServiceManager;
import com.zalvidor.cs.internal.mgm.MgmContract;
import com.zalvidor.cs.internal.mgm.MgmServiceManager;
import com.zalvidor.device.CarriersProvider;
import com.zalvidor.device.ContactsProvider;
import com.zalvidor.device.MediaStoreProvider;
import com.zalvidor.nsc.android.host.HostData;
import com.zalvidor.nsc.android.host.MessagingHostService;
import com.zalvidor.nsc.android.host.MessagingProvider;
import com.zalvidor.nsc.android.host.MgmHostService;
import com.zalvidor.nsc.android.host.MgmProvider;
import com.zalvidor.nsc.android.host.SignInServer;
import com.zalvidor.nsc.android.host.UnsWatcherServer;
import com.zalvidor.nsc.android.host.UtilityService;
import com.zalvidor.nsc.android.host.WatchdogService;
import com.zalvidor.nsc.android.presence.PresenceService;
import com.zalvidor.nsc.android.presence.PresenceStatusService;
import com.zalvidor.cs.internal.presenceold.tag.PresenceAction;
import com.zalvidor.nsc.android.identity.TokenService;
import com.zalvidor.nsc.android.identity.ui.WebViewActivity;
import com.zalvidor.nsc.android.common.HandlerThreadService;
import com.zalvidor.messaging.sso.SsoProvider;
import com.zalvidor.ns.common.settingsprovider.DbSettingsProvider;
import com.zalvidor.nsc.common.common.ipc.types.ServiceID;
import com.zalvidor.nsc.common.common.timer.TimerManager;
import com.zalvidor.nsc.common.common.timer.TimerType;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does under Robolectric what Android would do for the Converged Services host (package
 * com.zalvidor.nsc.android): installs the package, registers the stand-in providers and binders, and
 * delivers started-service intents to the services of the class path; runs the sign-in server stand-in and
 * points the identity.* settings at it. Shared by the tests and the start commands.
 */
public final class DeviceHarness {

    public static final String HOST_PACKAGE = "com.zalvidor.nsc.android";
    /** The push-to-talk client and the map app, which the thread screen hands calls and maps to. */
    public static final String PTT_PACKAGE = "com.zalvidor.ptt.mpttclient";
    public static final ComponentName MAP_ACTIVITY = new ComponentName("com.zalvidor.mapping", "com.zalvidor.mapping.MapActivity");

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> mServices = new LinkedHashMap<>();
    private final SignInServer mSignIn;
    private UnsWatcherServer mWatcher;
    private int mStartId;
    private final Map<SurfaceView, Boolean> mSurfaces = new WeakHashMap<>();
    private final Map<WebView, String> mPages = new WeakHashMap<>();

    private DeviceHarness() {
        // The device's own providers, there before any app starts.
        provider(ContactsProvider.class, ContactsContract.AUTHORITY);
        provider(CarriersProvider.class, CarriersProvider.AUTHORITY);
        provider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        try {
            mSignIn = new SignInServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        DbSettingsProvider settings = DbSettingsProvider.getInstance(mApp);
        settings.write("identity.IsHttps", "0");
        settings.write("identity.IdmServerAddress", mSignIn.getAddress());
        settings.write("identity.ServerPort", Integer.toString(mSignIn.getPort()));
    }

    /** Installs the host and starts its providers and bound services. */
    public static DeviceHarness start() {
        DeviceHarness harness = new DeviceHarness();
        harness.install();
        return harness;
    }

    /** The same with the data and settings of a host data file, set before the services start. */
    public static DeviceHarness start(Reader json) {
        DeviceHarness harness = new DeviceHarness();
        harness.load(json);
        harness.install();
        return harness;
    }

    private void install() {
        // As on a device, a bind to a service that nobody serves fails (Robolectric would connect it to nothing).
        ComponentName nobody = new ComponentName(HOST_PACKAGE, "none");
        shadowOf(mApp).setComponentNameAndServiceForBindService(nobody, null);
        shadowOf(mApp).declareComponentUnbindable(nobody);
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

        // The NSC peers, bound by the names of their services before the services that bind them; as on a
        // device, an unbind does not call onServiceDisconnected (only a peer's death does).
        nscService(WatchdogService.class, ServiceID.WATCHDOG_SERVICE_ID);
        nscService(UtilityService.class, ServiceID.UTILITY_SERVICE_ID);
        shadowOf(mApp).setUnbindServiceCallsOnServiceDisconnected(false);

        bind(pm, MessagingHostService.class, MessagingServiceManager.MESSAGING_SERVICE_ACTION);
        bind(pm, MgmHostService.class, MgmServiceManager.MGM_BIND_SERVICE_ACTION);
        bind(pm, PresenceService.class, null);
        addService(pm, PresenceStatusService.class, PresenceAction.PRESENCE_STATUS_REQUEST);
        bind(pm, TokenService.class, null);
        // The device: its id, a back camera, shared storage, and the permissions that the user would grant.
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1d0e3c7b9f2468");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

    /**
     * Declares an NSC service in the app's package under the name of its ServiceID, creates it and answers
     * binds to that name with its binder; a start intent with that action reaches it in runStartedServices.
     */
    public <T extends Service> T nscService(Class<T> cls, ServiceID id) {
        ComponentName component = new ComponentName(mApp.getPackageName(), cls.getName());
        ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
        pm.addServiceIfNotPresent(component);
        pm.addIntentFilterForService(component, new IntentFilter(id.getName()));
        Intent intent = new Intent(id.getName()).setPackage(mApp.getPackageName());
        Service service = service(cls.getName(), intent).get();
        bindNsc(id, service.onBind(intent));
        return cls.cast(service);
    }

    /** Answers binds to the name of an NSC service, in the app's package, with that IpcProtocol binder. */
    public void bindNsc(ServiceID id, IBinder binder) {
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(id.getName()).setPackage(mApp.getPackageName()),
                new ComponentName(mApp.getPackageName(), id.getName()), binder);
    }

    /** The NSC watchdog stand-in, e.g. to read the check-ins it got. */
    public WatchdogService watchdog() {
        return (WatchdogService) mServices.get(WatchdogService.class.getName()).get();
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

    /**
     * Adds the individuals, groups, messages, sign-in accounts and settings of a host data file
     * (stubs/sample-host.json), and its media.
     */
    public DeviceHarness load(Reader json) {
        String data = new Scanner(json).useDelimiter("\\A").next();
        HostData.load(mApp, new StringReader(data), mSignIn);
        MediaStoreProvider.load(mApp, new StringReader(data));
        return this;
    }

    /** The sign-in server stand-in that the identity.* settings point at. */
    public SignInServer signInServer() {
        return mSignIn;
    }

    /**
     * The host's process ends: the connections bound to its services are told, and binding them again
     * fails.
     */
    public void stopHost() {
        for (ServiceConnection connection : shadowOf(mApp).getBoundServiceConnections()) {
            // The host's clients are the Converged Services client's managers; the NSC peers run on.
            if (connection.getClass().getName().startsWith("com.zalvidor.cs.")) {
                connection.onServiceDisconnected(null);
            }
        }
        shadowOf(mApp).declareActionUnbindable(MessagingServiceManager.MESSAGING_SERVICE_ACTION);
        shadowOf(mApp).declareActionUnbindable(MgmServiceManager.MGM_BIND_SERVICE_ACTION);
    }

    /**
     * Does for the views of a window what the display and the web engine would: a SurfaceView has its
     * surface while it is shown (its holder's callbacks are told of it), and a WebView's page finishes
     * loading.
     */
    public void showViews(View view) {
        if (view instanceof SurfaceView) {
            boolean shown = view.isShown();
            if (shown != Boolean.TRUE.equals(mSurfaces.put((SurfaceView) view, shown))) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    if (shown) {
                        callback.surfaceCreated(holder);
                        callback.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
                    } else {
                        callback.surfaceDestroyed(holder);
                    }
                }
            }
        } else if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            if (url != null && !url.equals(mPages.put((WebView) view, url))) {
                shadowOf((WebView) view).performSuccessfulPageLoadClientCallbacks();
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showViews(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The UNS watcher server stand-in, started at the first call, with the unsgeored.*, watcher.* and
     * unssecurity.* settings pointed at it (no redundant server, no TLS).
     */
    public UnsWatcherServer watcherServer() throws InterruptedException {
        if (mWatcher == null) {
            mWatcher = new UnsWatcherServer();
            DbSettingsProvider settings = DbSettingsProvider.getInstance(mApp);
            settings.write("unsgeored.ServerIP", mWatcher.getAddress());
            settings.write("unsgeored.RedundantServerIP", "");
            settings.write("watcher.LocServerPort", Integer.toString(mWatcher.getLocationPort()));
            settings.write("watcher.PresServerPort", Integer.toString(mWatcher.getPresencePort()));
            settings.write("unssecurity.IsTls", "0");
        }
        return mWatcher;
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
     * Runs the main looper, as a device's main thread does while other threads wait for it (a service
     * connection, say), until the condition holds; false if it still fails after 10 s.
     */
    public boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    /** Runs the main looper for a moment (300 ms) while the app's background work, such as its loaders, goes on. */
    public void settle() {
        long end = System.currentTimeMillis() + 300;
        runUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * Makes a call on another thread, as services must for IPC, while the main looper runs; its result, or
     * an IllegalStateException with what it threw.
     */
    public <T> T callOffMain(Callable<T> call) throws Exception {
        CompletableFuture<T> result = CompletableFuture.supplyAsync(() -> {
            try {
                return call.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        runUntil(result::isDone);
        return result.get();
    }

    /**
     * Lets time pass on the device: moves its clock on, and wakes the NSC timers thread, which waits in
     * real time, to look at the clock again (deleting a timer that does not exist only does that).
     */
    public void advanceClock(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        if (TimerManager.getTimersQueue() != null) {
            TimerManager.deleteTimer(TimerType.TIMER_TYPE_KEEP_ALIVE, this);
        }
    }

    /**
     * Runs the main looper and hands the started services of the class path their intents, each service
     * created once, until nothing is left to do.
     */
    public void runStartedServices() {
        Intent started;
        do {
            awaitServiceThreads();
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

    /**
     * Runs the main looper until the started services' own threads (TokenService's) have handled what they
     * were given, or wait for something else (a login page's user), for up to ten seconds.
     */
    private void awaitServiceThreads() {
        idle();
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        for (ServiceController<? extends Service> controller : mServices.values()) {
            if (!(controller.get() instanceof HandlerThreadService)) {
                continue;
            }
            Handler handler = ReflectionHelpers.callInstanceMethod(controller.get(), "getHandler");
            CountDownLatch done = new CountDownLatch(1);
            int waiting = 0;
            if (handler.post(done::countDown)) {
                try {
                    while (!done.await(20, TimeUnit.MILLISECONDS) && System.nanoTime() < end
                            && (handler.getLooper().getThread().getState() != Thread.State.WAITING || ++waiting < 5)) {
                        idle();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        idle();
    }

    /**
     * What the user and the WebView do on the login page that TokenService opened, as Robolectric's WebView
     * loads nothing: the page comes from the sign-in server, its form goes back with the user's name and
     * password, the page's script hands the name to the app, and the server's redirect goes to the page's
     * WebViewClient, which answers from its own thread.
     */
    public void logIn(WebViewActivity page, String user, String password) throws IOException {
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        URL url = new URL(shadowOf(webView).getLastLoadedUrl());
        String html = new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!html.contains("id=\"username\"")) {
            throw new IOException("No login form at " + url);
        }
        HttpURLConnection form = (HttpURLConnection) new URL(url, url.getPath()).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.getOutputStream().write((url.getQuery() + "&username=" + URLEncoder.encode(user, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        String redirect = form.getHeaderField("Location");
        ((WebViewActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android")).setUserName(user);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        runUntil(page::isFinishing);
    }

    /**
     * Destroys the services, drops SsoProvider's receivers and stops the sign-in server, as the end of the
     * process does; the next test's process starts afresh (NewProcessApplication).
     */
    public void stop() {
        List<Thread> threads = new ArrayList<>();
        for (ServiceController<? extends Service> controller : mServices.values()) {
            if (controller.get() instanceof HandlerThreadService) {
                Handler handler = ReflectionHelpers.callInstanceMethod(controller.get(), "getHandler");
                threads.add(handler.getLooper().getThread());
            }
            controller.destroy();
        }
        mServices.clear();
        // The services' own threads end with the process too, before the next test's process starts: a
        // request that still waits (on a login page, say) is interrupted.
        for (Thread thread : threads) {
            thread.interrupt();
            try {
                thread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        SsoProvider.getInstance(mApp).uninitialize();
        mSignIn.stop();
        if (mWatcher != null) {
            mWatcher.stop();
        }
    }
}
