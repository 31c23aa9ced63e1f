package videochat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;

import videochat.AppTest;
import videochat.Host;
import videochat.VideoChatApplication;

public class WatchCameraTest extends AppTest {

    RootActivity loggedIn(final Application app) {
        Host.storeCredentials("gast", "gast");
        final RootActivity activity = Host.launch(RootActivity.class, null).get();
        Host.waitFor("login", () -> VideoChatApplication.pendingRequest == 1);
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
}
