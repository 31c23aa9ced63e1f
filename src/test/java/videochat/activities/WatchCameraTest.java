package videochat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;

import videochat.AppTest;
import videochat.Host;
import videochat.VideoChatApplication;

public class WatchCameraTest extends AppTest {

    RootActivity loggedIn(final Application app) {
        Host.storeCredentials("gast", "gast");
        final RootActivity activity = Host.launch(RootActivity.class, null).get();
        Host.waitFor("login", () -> VideoChatApplication.loginState == 1);
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    @Test
    public void watchOpensTheCameraLastChosen() {
        final Application app = Host.start(1);
        final RootActivity activity = loggedIn(app);
        VideoChatApplication.selectedCameraId = "square";
        VideoChatApplication.selectedCameraName = "bob";
        activity.watchCameraButton.performClick();
        Host.waitFor("player", () -> shadowOf(app).peekNextStartedActivity() != null);

        final Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoChatActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("rtsp://localhost/live/square", player.getStringExtra("VideoPath"));
        assertEquals("bob", player.getStringExtra("VideoTitle"));
        assertTrue(player.getBooleanExtra("enableChatWindowInVideoChatActivity", false));
    }

    @Test
    public void watchWithoutAChosenCameraOpensTheList() {
        final Application app = Host.start(1);
        final RootActivity activity = loggedIn(app);
        activity.watchCameraButton.performClick();
        assertEquals(CameraListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDialogOfARefusedActivation() {
        final Application app = Host.start(1);
        final RootActivity activity = loggedIn(app);
        // offline now: the server refuses to activate it
        VideoChatApplication.selectedCameraId = "tower";
        VideoChatApplication.selectedCameraName = "alice";
        activity.watchCameraButton.performClick();
        Host.waitFor("refusal", () -> VideoChatApplication.loginState == 2);
        assertTrue(activity.streamDialog.isShowing());

        activity.streamDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.streamDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.streamDialog.isShowing());
    }
}
