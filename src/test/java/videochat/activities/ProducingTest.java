/*
 * Tests producing a stream from `RootActivity`. The start, polls and stop are exchanged as chat
 * messages with a command bot on the local server, and a floating window is shown while the stream
 * runs. `loggedIn` logs a user in through the chat and records the body of every message sent from
 * then on into `sent`. Clicking the produce button asks for a start, and the running
 * `FloatingWindowService` shows that the start was accepted. Looper time is advanced with
 * `Host.idleFor` to reach poll and timeout times; the checks cover `VideoChatApplication`'s state
 * fields, toasts, dialogs and the window's layout.
 */
package videochat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.overlay.FloatingWindow;
import de.avinotec.app.videochat.R;
import videochat.AppTest;
import videochat.Host;
import videochat.VideoChatApplication;
import videochat.communication.ChatBackgroundService;
import videochat.floatingWindow.FloatingWindowService;

public class ProducingTest extends AppTest {

    Application app;
    RootActivity activity;
    /**
     * The MVP requests the app sent to the command bot.
     */
    final List<String> sent = new CopyOnWriteArrayList<>();

    void loggedIn(final String username, final String password) {
        Host.storeCredentials(username, password);
        activity = Host.launch(RootActivity.class, null).get();
        // The wait needs both the bound chat service and the chat connection online, since the
        // listener below attaches to that connection.
        Host.waitFor("chat login", () -> activity.chatService != null && Host.chatOnline());
        // Only stanzas sent after this point are recorded, and only messages with a body, so the
        // login itself is not in `sent`.
        ChatBackgroundService.connection.addPacketSendingListener(stanza -> sent.add(((Message) stanza).getBody()),
                stanza -> stanza instanceof Message && ((Message) stanza).getBody() != null);
    }

    /**
     * Logged in as gast, with every permission that producing asks for.
     */
    void grantedAndLoggedIn() {
        app = Host.start(1);
        // Granting everything up front skips the permission and overlay dialogs that the produce
        // button otherwise shows first.
        Host.grantAll();
        loggedIn("gast", "gast");
    }

    /**
     * Producing: the bot accepted the start and the floating window is up.
     */
    void producing() {
        grantedAndLoggedIn();
        activity.produceButton.performClick();
        // The service starts only after the bot accepts, so its presence marks a running
        // production.
        Host.waitFor("start", () -> Host.service(FloatingWindowService.class) != null);
    }

    static int resource(final Drawable drawable) {
        // Returns the resource id the drawable was created from, so backgrounds can be compared
        // with `R.drawable` ids.
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void anAcceptedStartShowsTheWindowPollsAndStops() {
        grantedAndLoggedIn();
        // With forced landscape set, starting must lock the screen to landscape even though the
        // phone is held upright.
        VideoChatApplication.preferences.edit().putBoolean("pref_force_landscape_streaming", true).commit();
        activity.produceButton.performClick();
        Host.waitFor("start", () -> Host.service(FloatingWindowService.class) != null);

        assertEquals(1, VideoChatApplication.streamingState);
        // the phone is held upright: landscape is locked, not the upright rotation
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Host.waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.MVP_STATUSS_LOGGEDIN)));
        final FloatingWindow window = Host.service(FloatingWindowService.class).floatingWindow;
        assertTrue(window.rootLayout.isAttachedToWindow());
        // State 1 shows the yellow handle, unlike the green one of state 2 below.
        assertEquals(R.drawable.presence_video_yellow, resource(window.resizeHandle.getBackground()));

        // 61 s of looper time is past the 60 s poll interval, so a poll must have been sent.
        Host.idleFor(Duration.ofSeconds(61));
        Host.waitFor("poll", () -> sent.stream().anyMatch(body -> body.contains("<poll>")));

        // A second click stops: state 0, the window is removed, and a stop request goes out.
        activity.produceButton.performClick();
        Host.idle();
        assertEquals(0, VideoChatApplication.streamingState);
        assertFalse(window.rootLayout.isAttachedToWindow());
        Host.waitFor("stop", () -> sent.stream().anyMatch(body -> body.contains("<stop>")));
    }

    @Test
    public void aStartAfterAStopPollsOnce() throws InterruptedException {
        producing();
        final AtomicInteger stops = new AtomicInteger();
        // Counts every change to state 0. Stopping gives 2: one when the app stops and one when
        // the bot's answer arrives.
        VideoChatApplication.streamingStateListeners.add((before, now) -> stops.addAndGet(now == 0 ? 1 : 0));
        activity.produceButton.performClick();
        // the app's stop, then the bot's answer to it
        Host.waitFor("stop answered", () -> stops.get() == 2);
        activity.produceButton.performClick();
        Host.waitFor("second start", () -> VideoChatApplication.streamingState == 1);

        // After a stop and a second start, one poll interval must bring exactly one more poll.
        final long polls = polls();
        Host.idleFor(Duration.ofSeconds(61));
        Host.waitFor("poll", () -> polls() > polls);
        // The half second of real time gives any extra poll a chance to be sent before the count
        // must be exactly one higher.
        Thread.sleep(500);
        assertEquals(polls + 1, polls());
    }

    @Test
    public void aCameraChosenOnAPhoneWithMoreCamerasFallsBackToTheFirst() {
        app = Host.start(1);
        Host.grantAll();
        // `Host.start(1)` gives one camera, so the stored choice 1 names no camera; producing
        // still starts.
        VideoChatApplication.preferences.edit().putString("pref_camera", "1").commit();
        loggedIn("gast", "gast");
        activity.produceButton.performClick();
        Host.waitFor("start", () -> Host.service(FloatingWindowService.class) != null);
        assertTrue(Host.service(FloatingWindowService.class).floatingWindow.rootLayout.isAttachedToWindow());
    }

    long polls() {
        return sent.stream().filter(body -> body.contains("<poll>")).count();
    }

    @Test
    public void aSessionTimedByTheServerPollsWhenToldAndEndsWhenSpent() {
        app = Host.start(1);
        Host.grantAll();
        // bob's sessions have statusc 2 and a budget of 5 s
        loggedIn("bob", "bob-pw");
        activity.produceButton.performClick();
        Host.waitFor("start", () -> Host.service(FloatingWindowService.class) != null);
        assertEquals(2, VideoChatApplication.streamingState);
        final FloatingWindow window = Host.service(FloatingWindowService.class).floatingWindow;
        Host.waitFor("handle of state 2",
                () -> resource(window.resizeHandle.getBackground()) == R.drawable.presence_video_green);

        // the first poll's answer tells when to poll again
        Host.idleFor(Duration.ofSeconds(61));
        // The first poll's answer sets `pollTime`. Looper time then advances a second at a time
        // until another poll is sent.
        Host.waitFor("seconds left", () -> VideoChatApplication.pollTime > 0);
        final long polls = polls();
        final long answered = SystemClock.uptimeMillis();
        Host.waitFor("poll after the seconds left", () -> {
            Host.idleFor(Duration.ofSeconds(1));
            return polls() > polls;
        });
        // before PollTask's next one
        assertTrue(SystemClock.uptimeMillis() - answered < 60000);

        // Once the server's budget is used up, the state returns to 0 and both the window and its
        // service are gone.
        Host.waitFor("spent budget", () -> {
            Host.idleFor(Duration.ofSeconds(1));
            return VideoChatApplication.streamingState == 0;
        });
        assertFalse(window.rootLayout.isAttachedToWindow());
        assertTrue(Host.service(FloatingWindowService.class) == null);
    }

    @Test
    public void aStartWithAWrongPasswordIsRefused() {
        grantedAndLoggedIn();
        // The chat login already succeeded, so only the start request carries the wrong password;
        // the bot refuses it and nothing starts.
        VideoChatApplication.password = "falsch";
        activity.produceButton.performClick();
        Host.waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.MVP_STATUSS_AUTHERR)));
        assertEquals(0, VideoChatApplication.streamingState);
        assertTrue(Host.service(FloatingWindowService.class) == null);
    }

    @Test
    public void noAnswerWithinTenSecondsIsATimeout() {
        grantedAndLoggedIn();
        // the link to the server is down, the start request goes nowhere
        ChatBackgroundService.connection.disconnect();
        activity.produceButton.performClick();
        assertTrue(activity.waitDialog.isShowing());
        Host.idleFor(Duration.ofSeconds(10));

        assertEquals(app.getString(R.string.login_timeout), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.produceButton.isChecked());
        assertFalse(activity.waitDialog.isShowing());
    }

    @Test
    public void aDeviceWithoutCameraHasNoProduceButton() {
        app = Host.start(0);
        // No auto-login is attempted, so only the camera check at startup runs.
        RootActivity.autoLoginPending = false;
        activity = Host.launch(RootActivity.class, null).get();
        assertEquals(-99, VideoChatApplication.streamingState);
        assertEquals(View.GONE, activity.produceButton.getVisibility());
    }

    @Test
    public void aDeniedCameraPermissionAtStartKeepsTheProduceButton() {
        app = Host.start(1);
        RootActivity.autoLoginPending = false;
        // The camera check runs on `AsyncTask`'s pool, so a rise in its completed-task count shows
        // that the check has finished.
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final long before = pool.getCompletedTaskCount();
        activity = Host.launch(RootActivity.class, null).get();
        Host.waitFor("camera probe", () -> pool.getCompletedTaskCount() > before);
        // Runs what the finished check posted. Without granted permissions the state is still 0
        // and the button stays visible.
        Host.idle();
        assertEquals(0, VideoChatApplication.streamingState);
        assertEquals(View.VISIBLE, activity.produceButton.getVisibility());
    }

    @Test
    public void thePermissionsAndTheOverlayLeadToTheStartDialog() {
        app = Host.start(1);
        loggedIn("gast", "gast");
        activity.produceButton.performClick();
        // Without the overlay permission, the first click asks for it. Confirming then requests
        // the three runtime permissions with request code 1000.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_title_overlaypermission), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();

        // Android asks the user, who grants them
        final String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        Host.grantAll();
        // Granted results for all three lead on to the overlay settings screen, opened for result
        // with code 1003.
        activity.onRequestPermissionsResult(1000, asked, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1003, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A successful result from the overlay screen brings up the dialog that starts streaming.
        activity.onActivityResult(1003, Activity.RESULT_OK, null);

        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.DialogStartStreamingTitle), shadowOf(dialog).getTitle());
    }

    @Test
    public void draggingTheWindowSnapsItToTheNearerSideAndKeepsThePlace() {
        app = Host.start(1);
        Host.grantAll();
        // The window service is started alone, without producing, to test the dragging.
        app.startService(new Intent(app, FloatingWindowService.class));
        Host.idle();
        final FloatingWindow window = Host.service(FloatingWindowService.class).floatingWindow;
        // the phone is held upright
        final int width = app.getResources().getDisplayMetrics().widthPixels;
        // The window's `screenSize.x` is wider than the upright display, and snapping to the right
        // must still use the display's width, as checked below.
        assertTrue(width < window.screenSize.x);

        // Ends 80 px from the right edge, so the window snaps right: x becomes the display width
        // minus the window's width, and left is stored as false.
        drag(window, 100, 300, width - 80, 400);
        Host.idleFor(Duration.ofSeconds(1));
        assertEquals(width - window.rootLayout.getWidth(), window.layoutParams.x);
        assertFalse(VideoChatApplication.preferences.getBoolean("floatingWindowIsLeft", true));

        // Ends at x 60, so the window snaps to the left edge at x 0. Its vertical place is stored
        // as 50 and left as true.
        drag(window, window.layoutParams.x + 10, 400, 60, 350);
        Host.idleFor(Duration.ofSeconds(1));
        assertEquals(0, window.layoutParams.x);
        assertEquals(50, VideoChatApplication.preferences.getInt("floatingWindowPosY", -1));
        assertTrue(VideoChatApplication.preferences.getBoolean("floatingWindowIsLeft", false));
    }

    @Test
    public void loggingOutWhileProducingAsksAndStops() {
        producing();

        // Changing user while producing asks first. Confirming stops the stream, sets `loginState`
        // to 2 and ends the window service.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.changeUser));
        final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.DialogLogoutWhileStreamingTitle), shadowOf(confirm).getTitle());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(0, VideoChatApplication.streamingState);
        assertEquals(2, VideoChatApplication.loginState);
        assertTrue(Host.service(FloatingWindowService.class) == null);
    }

    static void drag(final FloatingWindow window, final int fromX, final int fromY, final int toX, final int toY) {
        // Sends down, move and up events 10 ms apart straight to `onTouch`; the move and up both
        // carry the target point.
        window.onTouch(window.rootLayout, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        window.onTouch(window.rootLayout, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        window.onTouch(window.rootLayout, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
