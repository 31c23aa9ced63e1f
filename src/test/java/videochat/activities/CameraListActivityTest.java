/*
 * Tests the camera list against the local server with the fixed cameras tower, harbour, square and
 * garden. Each test starts `Host`, sets the user on `VideoChatApplication` and waits until the
 * adapter is filled. It then acts as the user would, through the activity's own handlers and the
 * rows' views. Items are found by `baseId`, because the order of the list is itself under test.
 * The checks cover the started `Intent`, the toasts, the dialogs and the pinned list kept in the
 * preferences.
 */
package videochat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.lists.CameraListAdapter;

import de.avinotec.app.videochat.R;
import videochat.AppTest;
import videochat.Host;
import videochat.VideoChatApplication;
import videochat.util.CameraObj;

public class CameraListActivityTest extends AppTest {

    /**
     * Holds what `Host.start` returns, so that `shadowOf(app)` can read which activities were
     * started.
     */
    Application app;

    /**
     * The camera list as the logged-in user opens it.
     */
    CameraListActivity open(final String username, final String password) {
        app = Host.start(1);
        VideoChatApplication.username = username;
        VideoChatApplication.password = password;
        final CameraListActivity activity = Host.launch(CameraListActivity.class, null).get();
        // Waiting here means every caller gets a list that has already loaded.
        Host.waitFor("cameras", () -> !activity.adapter.isEmpty());
        return activity;
    }

    /**
     * The ids are listed in adapter order, so a position in this list is the adapter position of
     * that camera.
     */
    static List<String> ids(final CameraListActivity activity) {
        final List<String> ids = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            ids.add(activity.adapter.getItem(i).baseId);
        }
        return ids;
    }

    CameraObj camera(final CameraListActivity activity, final String id) {
        // Looks up the camera by its position among the ids, which is the adapter's order.
        return activity.adapter.getItem(ids(activity).indexOf(id));
    }

    /**
     * The camera's row as the list shows it.
     */
    static View row(final CameraListActivity activity, final String id) {
        final ListView list = (ListView) activity.listView;
        // A `ListView` only creates row views once it has been measured and laid out. At 480×2000
        // every row fits, so the first child is position 0 and a child's index equals the camera's
        // position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(ids(activity).indexOf(id));
    }

    void tap(final CameraListActivity activity, final String id) {
        // Calls the click handler directly with the camera's position. Parent and view are null
        // because the handler is given only the position here.
        activity.onItemClick(null, null, ids(activity).indexOf(id), 0);
    }

    @Test
    public void camerasLoadPinnedFirstThenOnline() {
        app = Host.start(1);
        // Pins are stored per user under the key `"<username>_pinnedList"`, here
        // `gast_pinnedList`, which holds tower.
        VideoChatApplication.preferences.edit()
                .putStringSet("gast_pinnedList", Collections.singleton("tower")).commit();
        VideoChatApplication.username = "gast";
        VideoChatApplication.password = "gast";
        final CameraListActivity activity = Host.launch(CameraListActivity.class, null).get();
        Host.waitFor("cameras", () -> !activity.adapter.isEmpty());

        // The pinned tower comes first, ahead of the other cameras in their loaded order.
        assertEquals(List.of("tower", "harbour", "square", "garden"), ids(activity));
        assertTrue(camera(activity, "tower").pinned);
        assertEquals("Hafen", camera(activity, "harbour").description);
    }

    @Test
    public void aPinIsKeptPerUser() {
        final CameraListActivity activity = open("gast", "gast");
        // Tapping the pin icon on garden's row saves the pin under gast's key and reloads the
        // list, which then starts with garden.
        row(activity, "garden").findViewById(R.id.ivPinned).performClick();
        Host.waitFor("reload", () -> ids(activity).get(0).equals("garden"));
        assertTrue(VideoChatApplication.preferences.getStringSet("gast_pinnedList", null).contains("garden"));
        Host.end();

        // A new `Host` with another user: alice's list still starts with harbour, so gast's pin
        // does not carry over to her.
        final CameraListActivity other = open("alice", "alice-pw");
        assertEquals("harbour", ids(other).get(0));
    }

    @Test
    public void tapOnAnOnlineCameraOpensThePlayerWithChat() {
        final CameraListActivity activity = open("gast", "gast");
        tap(activity, "harbour");
        // `peek` only looks at the recorded start, so the `getNextStartedActivity` call below
        // still receives it.
        Host.waitFor("player", () -> shadowOf(app).peekNextStartedActivity() != null);

        final Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoChatActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("rtsp://localhost/live/harbour", player.getStringExtra("VideoPath"));
        assertEquals("alice", player.getStringExtra("VideoTitle"));
        assertTrue(player.getBooleanExtra("enableChatWindowInVideoChatActivity", false));
        assertEquals("harbour", VideoChatApplication.selectedCameraId);
    }

    @Test
    public void offlineCamerasAndRefusalsGiveTheirMessages() {
        final CameraListActivity activity = open("gast", "gast");
        tap(activity, "tower");
        // Tower is offline, so the tap only shows the toast and sends no request; no waiting is
        // needed.
        assertEquals(app.getString(R.string.msgCameOffline), ShadowToast.getTextOfLatestToast());

        // a server whose answer to the activation has no stream link (here: the snapshot's answer)
        final String server = VideoChatApplication.preferences.getString("pref_streaming_server", null);
        VideoChatApplication.preferences.edit().putString("pref_streaming_server",
                "localhost/videochat/api?c=getSnapshot&c_base=harbour&username=gast&password=gast#").commit();
        tap(activity, "harbour");
        // `requestPending` clears once the answer has been handled, and only then is the toast
        // checked.
        Host.waitFor("answer", () -> !activity.requestPending);
        assertEquals(app.getString(R.string.errNoURLToVideo), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.progressDialog.isShowing());
        VideoChatApplication.preferences.edit().putString("pref_streaming_server", server).commit();

        // the password changed meanwhile: the server refuses the activation
        VideoChatApplication.password = "changed";
        tap(activity, "harbour");
        Host.waitFor("refusal", activity::isFinishing);
        assertEquals(app.getString(R.string.wrongUsernameOrPassword), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLayoutSwitchesBetweenListAndTiles() {
        final CameraListActivity activity = open("gast", "gast");
        // Choosing the layout item sets `listStyle` to 1 and finishes the activity, which starts
        // itself again.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.listTypeItem));
        assertTrue(activity.isFinishing());
        assertEquals(1, VideoChatApplication.listStyle);

        // Relaunching with the `Intent` the old activity started shows the grid, built from the
        // tile layout.
        final CameraListActivity tiles = Host.launch(CameraListActivity.class, shadowOf(activity).getNextStartedActivity()).get();
        assertTrue(tiles.listView instanceof GridView);
        assertEquals(R.layout.camera_tile, tiles.adapter.layoutResId);
    }

    @Test
    public void theSnapshotOfACameraShowsInADialog() {
        final CameraListActivity activity = open("gast", "gast");
        // Tapping the snapshot first shows a loading dialog. The wait is over when a different
        // dialog is the latest and showing; the loading dialog is closed by then.
        row(activity, "square").findViewById(R.id.ivBigSnapshot).performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        Host.waitFor("snapshot", () -> ShadowDialog.getLatestDialog() != loading && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(loading.isShowing());
        final ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ImageView);
    }

    @Test
    public void updateReloadsTheList() {
        final CameraListActivity activity = open("gast", "gast");
        final CameraListAdapter before = activity.adapter;
        // The update item swaps in a new, empty adapter, which fills again with all 4 cameras.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.updateItem));
        assertTrue(activity.adapter != before && activity.adapter.isEmpty());
        Host.waitFor("cameras", () -> activity.adapter.getCount() == 4);
    }
}
