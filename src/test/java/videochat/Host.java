/*
 * Test helper that plays the Android system around the app under Robolectric. start resets the
 * app's statics, registers cameras, points the app at localhost and builds the chat service ahead
 * of time so that bindService reaches it. idle runs the main looper and plays every service start,
 * stop and self-stop through ServiceControllers kept in the services map, keyed by class name.
 * waitFor waits in real time for answers from the network, and end waits for a login that has
 * begun before destroying every service. start must come before anything touches the application.
 */
package videochat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;

import app.chatui.AuthDialogFragment;
import videochat.activities.RootActivity;
import videochat.communication.ChatBackgroundService;
import videochat.mvp.CommandQueue;

/**
 * Android's part that Robolectric does not play, for the tests and the Launcher: a new process
 * (the app's statics as Android starts them), the device's camera, the permissions, and the
 * services that the app starts, stops or binds.
 */
public final class Host {

    /**
     * The camera as a phone has it (robolectric.properties): it does not open without the CAMERA permission.
     */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        /**
         * Without the CAMERA permission, open throws; with it, the standard shadow camera is
         * returned.
         */
        @Implementation
        protected static Camera open(final int cameraId) {
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }
    }

    /**
     * One controller per running service, keyed by class name; idle and stop remove it when the
     * service stops. end clears the map between tests.
     */
    static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Counts up across all starts, so each onStartCommand gets a new id; newProcess does not reset
     * it.
     */
    static int startId = 0;

    private Host() {
    }

    /**
     * A new process on a device with the given number of cameras, talking to the local server.
     * Must run before anything touches the application (the tests use @LazyApplication).
     */
    public static Application start(final int cameras) {
        // Cameras from a previous test are removed first, so exactly the requested number exist.
        ShadowCamera.clearCameraInfo();
        for (int i = 0; i < cameras; i++) {
            final Camera.CameraInfo info = new Camera.CameraInfo();
            // Camera 0 faces back and every other one faces front, all mounted at 90 degrees;
            // start(2) gives one of each.
            info.facing = i == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(i, info);
        }
        // The statics are reset before getApplication, which creates the application under lazy
        // loading, so the app starts from the fresh values.
        newProcess();
        final Application app = RuntimeEnvironment.getApplication();
        // commit writes at once, so server() returns localhost from the first read.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_streaming_server", "localhost").commit();
        // the chat service is there to be bound as soon as the app starts it
        final ServiceController<ChatBackgroundService> chat = Robolectric.buildService(ChatBackgroundService.class).create();
        services.put(ChatBackgroundService.class.getName(), chat);
        // Robolectric answers bindService for this component with the chat service's own binder,
        // so the app gets this very instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ChatBackgroundService.class), chat.get().onBind(null));
        return app;
    }

    /**
     * Stores the credentials as a former run of the app would, and lets the app read them.
     */
    public static void storeCredentials(final String username, final String password) {
        final Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("Username", username).putString("Password", password).commit();
        // onCreate runs again on the same application after the commit, so whatever it loads from
        // the preferences sees these values.
        app.onCreate();
    }

    public static void grantAll() {
        // Grants exactly the three permissions that the overlay dialog asks for, and lets the app
        // draw overlays.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    public static <T extends Activity> ActivityController<T> launch(final Class<T> activity, final Intent intent) {
        // setup runs create, start, postCreate, resume and visible; idle then runs whatever those
        // steps posted or started.
        final ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        idle();
        return controller;
    }

    /**
     * Runs what is due on the main looper and the services' starts and stops, until nothing is left.
     */
    public static void idle() {
        final Application app = RuntimeEnvironment.getApplication();
        boolean work = true;
        // Repeats until a whole pass finds no start, stop or self-stop, because a service that was
        // started may post work or start others.
        while (work) {
            shadowOf(Looper.getMainLooper()).idle();
            work = false;
            // The loop header fetches the next started intent and sets work after each pass of the
            // body, including a pass that ends in continue.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; work = true) {
                ServiceController<? extends Service> service = services.get(intent.getComponent().getClassName());
                if (service == null) {
                    // The first start of a service not yet in the map builds and creates it from
                    // the intent's class name, then goes on to onStartCommand.
                    service = Robolectric.buildService(serviceClass(intent), intent).create();
                    services.put(intent.getComponent().getClassName(), service);
                } else if (intent.getExtras() == null) {
                    // Robolectric lists a bindService as a start too; binding a running service starts nothing
                    continue;
                }
                // onStartCommand is called directly, so its return value, such as START_STICKY,
                // has no effect here.
                service.get().onStartCommand(intent, 0, ++startId);
            }
            // Each stopService from the app is played by destroying the service and removing it
            // from the map.
            for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; work = true) {
                stop(intent.getComponent().getClassName());
            }
            // Only one self-stopped service per pass: stop removes it from the map being iterated,
            // so the loop breaks and the next pass of the while looks again.
            for (Map.Entry<String, ServiceController<? extends Service>> service : services.entrySet()) {
                if (shadowOf(service.getValue().get()).isStoppedBySelf()) {
                    stop(service.getKey());
                    work = true;
                    break;
                }
            }
        }
    }

    /**
     * Lets the looper time run on, e.g. to the next poll or timeout.
     */
    public static void idleFor(final Duration duration) {
        // Moves the looper's clock forward and runs posts that fall due; a poll posted with a 5 s
        // delay needs idleFor of at least 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        idle();
    }

    /**
     * Waits up to 20 s of real time for the server's answers, running the main looper meanwhile.
     */
    public static void waitFor(final String what, final BooleanSupplier condition) {
        // The deadline uses real time, not looper time, because the server's answers arrive on
        // Smack's own threads.
        final long end = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // Sleeps 20 ms between checks, and each check is preceded by idle so that work
                // posted from those threads runs.
                Thread.sleep(20);
            } catch (final InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * The chat service is logged in to the XMPP server.
     */
    public static boolean chatOnline() {
        // A connection that is null, still connecting or not logged in reads false.
        return ChatBackgroundService.connection != null && ChatBackgroundService.connection.isAuthenticated();
    }

    public static AuthDialogFragment loginDialog(final RootActivity activity) {
        // Reads the activity's pendingDialog directly; a null value comes back as null.
        return (AuthDialogFragment) activity.pendingDialog;
    }

    public static <T extends Service> T service(final Class<T> type) {
        final ServiceController<? extends Service> service = services.get(type.getName());
        // null when that service is not running.
        return service == null ? null : type.cast(service.get());
    }

    static void stop(final String name) {
        // A name that is not in the map is ignored.
        final ServiceController<? extends Service> service = services.remove(name);
        if (service != null) {
            service.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Service> serviceClass(final Intent intent) {
        try {
            // The intent's component names the service class; a class that can't be found fails
            // the test.
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (final ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The process ends: its services are destroyed.
     */
    public static void end() {
        final ChatBackgroundService chat = service(ChatBackgroundService.class);
        // username starts empty, so a non-empty value means a start command stored credentials and
        // a connect thread may be running.
        if (chat != null && !chat.username.isEmpty()) {
            // a login that the app started ends before the process, not in the next test
            waitFor("chat connection", () -> ChatBackgroundService.connection != null);
            // Locks on the service like the synchronized connect, so the reset waits for a connect
            // that is still running.
            synchronized (chat) {
                chat.username = "";
            }
        }
        // destroy runs each service's onDestroy; for the chat service that disconnects the static
        // connection.
        for (final ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        // Cleared so the next test's start finds an empty map.
        services.clear();
    }

    /**
     * The statics of the app as a new process has them.
     */
    static void newProcess() {
        CommandQueue.stopped = false;
        CommandQueue.pendingCommands.clear();
        CommandQueue.activeCommands.clear();
        // Reset without disconnecting; end has already destroyed the chat service, which
        // disconnected it.
        ChatBackgroundService.connection = null;
        VideoChatApplication.streamingStateListeners.clear();
        VideoChatApplication.streamingState = 0;
        VideoChatApplication.pollTime = 0;
        VideoChatApplication.loginState = 0;
        VideoChatApplication.streamingBaseId = "";
        VideoChatApplication.username = "gast";
        VideoChatApplication.password = "gast";
        VideoChatApplication.rememberPassword = true;
        VideoChatApplication.camera = null;
        VideoChatApplication.cameraFacings = null;
        VideoChatApplication.selectedCameraId = "";
        VideoChatApplication.selectedCameraName = "";
        VideoChatApplication.listStyle = 0;
        // The first-start flags of RootActivity are set again, so a launched RootActivity behaves
        // as it does on the app's first start.
        RootActivity.autoLoginPending = true;
        RootActivity.splashPending = true;
        RootActivity.firstStart = true;
    }
}
