/*
 * Tests the film list against the local server's two films, f1 and f2. Preferences are set before
 * launch and the test waits for both films to load. It then checks how pinning orders the list,
 * which poster URL each film gets, and what `Intent` a tap starts. Finally it unpins through
 * `togglePin` and waits for the reload.
 */
package videochat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;

import videochat.AppTest;
import videochat.Host;
import videochat.VideoChatApplication;

public class FilmListActivityTest extends AppTest {

    @Test
    public void filmsLoadPinnedFirstAndPlayAtTheChosenResolution() {
        final Application app = Host.start(1);
        // Pins f2 for gast and sets the activation resolution to 3 before the activity reads them.
        VideoChatApplication.preferences.edit()
                .putStringSet("gast_pinnedList", Collections.singleton("f2"))
                .putString("pref_movie_activation_resolution", "3").commit();
        VideoChatApplication.username = "gast";
        VideoChatApplication.password = "gast";
        final FilmListActivity activity = Host.launch(FilmListActivity.class, null).get();
        Host.waitFor("films", () -> activity.listAdapter.getCount() == 2);
        assertEquals("f2", activity.listAdapter.getItem(0).id);
        // f2 has no poster, so its thumbnail URL is empty. f1's URL is built from the server path
        // and the film's id.
        assertEquals("", activity.listAdapter.getItem(0).thumbnailUrl());
        assertEquals("http://localhost/videochat/poster/f1.jpg", activity.listAdapter.getItem(1).thumbnailUrl());

        // resolution 3 of a film with two links plays the highest one
        activity.onItemClick(null, null, 1, 0);
        final Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoChatActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("rtsp://localhost/film/f1/1", player.getStringExtra("VideoPath"));
        assertEquals("Hafenrundfahrt", player.getStringExtra("VideoTitle"));
        // Films start the player without the chat extra at all, not even as false.
        assertNull(player.getExtras().get("enableChatWindowInVideoChatActivity"));

        // unpinned, f2 goes back behind f1
        activity.togglePin(activity.listAdapter.getItem(0));
        // The wait needs both films back and f1 first, because the reload briefly shows a list
        // that is not yet complete.
        Host.waitFor("reload", () -> activity.listAdapter.getCount() == 2 && activity.listAdapter.getItem(0).id.equals("f1"));
        assertTrue(VideoChatApplication.preferences.getStringSet("gast_pinnedList", null).isEmpty());
    }
}
