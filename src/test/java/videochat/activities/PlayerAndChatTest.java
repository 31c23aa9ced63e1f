/*
 * Tests the player and chat screen of `VideoChatActivity`. The media player is Robolectric's
 * shadow; the chat runs against a local XMPP server on `localhost:5222`. `play` launches the
 * activity with a registered media source and creates the surface by hand. `watchingTheHarbour`
 * logs gast in and joins the harbour room, and `other` and `inTheRoom` add more users on their own
 * connections. `dropTheLink` closes the app's chat socket, and `send` types through the input
 * dialog; the tests then check the messages the chat shows and those the other users receive.
 */
package videochat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import app.browse.CameraController;
import app.chatui.ChatFragment;
import app.chatui.ChatInputDialogFragment;
import app.chatui.VideoPlayerDialog;
import de.avinotec.app.videochat.R;
import videochat.AppTest;
import videochat.Host;
import videochat.VideoChatApplication;
import videochat.communication.ChatBackgroundService;

public class PlayerAndChatTest extends AppTest {

    Application app;
    /**
     * Lists the connections of the other users. Messages arrive from Smack threads while the test
     * reads, hence the copy-on-write list; every connection is disconnected after each test.
     */
    final List<XMPPTCPConnection> others = new CopyOnWriteArrayList<>();

    @After
    public void othersLeave() {
        for (final XMPPTCPConnection other : others) {
            other.disconnect();
        }
    }

    /**
     * Another user of the chat server, as a second device would be.
     */
    XMPPTCPConnection other(final String name, final String password) throws Exception {
        // Plain TCP with security disabled, against the local server's domain and port.
        final XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHost("localhost").setPort(5222).setUsernameAndPassword(name, password)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        // The connection is recorded before connecting, so even one whose login fails is
        // disconnected afterwards.
        others.add(connection);
        connection.connect().login();
        return connection;
    }

    VideoChatActivity play(final String path, final boolean chat) {
        // Registers a 60000 ms duration with no preparation delay for the path. The shadow player
        // can only take a data source that has media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        final Intent intent = new Intent(app, VideoChatActivity.class).putExtra("VideoPath", path)
                .putExtra("VideoTitle", "Titel").putExtra("enableChatWindowInVideoChatActivity", chat);
        final VideoChatActivity activity = Host.launch(VideoChatActivity.class, intent).get();
        // Android creates the player's surface
        final VideoPlayerDialog player = activity.mediaPlayerFragment;
        // Robolectric gives the `SurfaceView` no real surface, so each registered callback is told
        // about it here, as Android would do.
        for (final SurfaceHolder.Callback callback : shadowOf(player.surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(player.surface.getHolder());
        }
        // Runs what the surface callbacks posted, so the player is prepared and playing when this
        // returns.
        Host.idle();
        return activity;
    }

    @Test
    public void aFilmPlaysOnTheGivenPathSizedToTheDisplay() {
        app = Host.start(1);
        final VideoPlayerDialog player = play("rtsp://localhost/film/f1/0", false).mediaPlayerFragment;
        assertTrue(player.prepared);
        assertTrue(player.player.isPlaying());
        assertEquals(DataSource.toDataSource("rtsp://localhost/film/f1/0"), shadowOf(player.player).getDataSource());
        assertTrue(player.loadingDialog.isShowing());

        // the first picture: the loading dialog goes, the surface takes the video's shape
        ReflectionHelpers.setField(shadowOf(player.player), "videoWidth", 640);
        ReflectionHelpers.setField(shadowOf(player.player), "videoHeight", 480);
        shadowOf(player.player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        Host.idle();
        assertFalse(player.loadingDialog.isShowing());
        final int width = player.surface.getLayoutParams().width;
        // A 640×480 video keeps its 4:3 shape. For example, a surface 480 wide gets a height of
        // 480 × 3 / 4 = 360.
        assertEquals(width * 3 / 4, player.surface.getLayoutParams().height);
        assertTrue(width > 0 && width <= app.getResources().getDisplayMetrics().widthPixels);
    }

    @Test
    public void theFilmPausesWithThePlayerUnlessBackgroundPlayIsSet() {
        app = Host.start(1);
        VideoPlayerDialog player = play("rtsp://localhost/film/f1/0", false).mediaPlayerFragment;
        // Called directly on the player, as happens when the screen leaves the foreground.
        player.onPause();
        assertFalse(player.player.isPlaying());

        // With background play set, a new player on another path keeps playing through `onPause`.
        VideoChatApplication.preferences.edit().putBoolean("pref_background_play", true).commit();
        player = play("rtsp://localhost/film/f1/1", false).mediaPlayerFragment;
        player.onPause();
        assertTrue(player.player.isPlaying());
    }

    @Test
    public void aCameraIdBecomesAValidRoomName() {
        app = Host.start(1);
        // Space, slash, `@` and both quotes each become `_`, while the non-ASCII `ü` stays.
        VideoChatApplication.selectedCameraId = "Hafen Süd/1@\"Nord\"";
        play("rtsp://localhost/live/x", true);
        assertEquals("Hafen_Süd_1__Nord_", ChatFragment.chatRoomName);
    }

    @Test
    public void aMessageBeforeTheRoomIsJoinedStaysInTheInput() {
        app = Host.start(1);
        // not logged in to the chat: no room is joined
        final VideoChatActivity activity = play("rtsp://localhost/live/harbour", true);
        // No credentials are stored, so there is no chat login and no room; the text is not sent
        // and remains in the field.
        assertEquals("Hallo?", send(activity, activity.chatFragment, "Hallo?", false).getText().toString());
    }

    @Test
    public void anUnknownErrorRetriesThenShowsTheErrorDialog() {
        app = Host.start(1);
        final VideoPlayerDialog player = play("rtsp://localhost/film/f2/0", false).mediaPlayerFragment;
        final MediaPlayer first = player.player;
        // The unknown error makes the player retry with a new `MediaPlayer`, which plays again,
        // and `retryCount` then reads 9.
        shadowOf(first).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        Host.idle();
        assertEquals(9, player.retryCount);
        assertTrue(player.player != first && player.player.isPlaying());

        // With no retries left, the same error shows the error dialog instead.
        player.retryCount = 0;
        shadowOf(player.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ERROR_MESSAGE), shadowOf(dialog).getMessage().toString());
    }

    /**
     * Logged in as gast, watching alice's harbour camera with the chat beside it, in its room.
     */
    VideoChatActivity watchingTheHarbour() {
        app = Host.start(1);
        // Stored credentials make `RootActivity` log in to the chat on launch.
        Host.storeCredentials("gast", "gast");
        Host.launch(RootActivity.class, null);
        Host.waitFor("chat login", Host::chatOnline);
        // the camera list chose alice's harbour camera
        VideoChatApplication.selectedCameraId = "harbour";
        VideoChatApplication.selectedCameraName = "alice";
        // `startVideoChat` only starts an activity; its recorded `Intent` is taken and launched
        // with the stream's media info registered.
        CameraController.startVideoChat("alice", "Hafen", "rtsp://localhost/live/harbour");
        final Intent intent = shadowOf(app).getNextStartedActivity();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("rtsp://localhost/live/harbour"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        final VideoChatActivity activity = Host.launch(VideoChatActivity.class, intent).get();
        final ChatFragment chat = activity.chatFragment;
        // The fragment binds the chat service and then joins the room; both must have happened
        // before messages can be checked.
        Host.waitFor("room", () -> chat.chatService != null && chat.chatService.chatRoom != null
                && chat.chatService.chatRoom.isJoined());
        return activity;
    }

    /**
     * Another user in the harbour camera's room; what is said there goes into heard.
     */
    MultiUserChat inTheRoom(final String name, final String password, final List<String> heard) throws Exception {
        // The room's name is the camera id on the `conference.localhost` service.
        final MultiUserChat room = MultiUserChatManager.getInstanceFor(other(name, password))
                .getMultiUserChat(JidCreate.entityBareFrom("harbour@conference.localhost"));
        room.addMessageListener(message -> heard.add(message.getBody()));
        // Each other user joins with their own name as nickname.
        room.join(Resourcepart.from(name));
        return room;
    }

    /**
     * The link to the chat server drops (its socket closes); the chat shows the notice.
     */
    static void dropTheLink(final ChatFragment chat) throws Exception {
        // The private `socket` field is closed under the open connection, so the chat sees a
        // broken link rather than an orderly disconnect.
        final Field socket = XMPPTCPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((Socket) socket.get(ChatBackgroundService.connection)).close();
        // The notice is the only message and has an empty user.
        Host.waitFor("notice", () -> chat.messages.size() == 1
                && "".equals(chat.messages.get(0).getStringExtra("ChatUser")));
        assertEquals("Verbindung zum Chat wurde unterbrochen", chat.messages.get(0).getStringExtra("ChatMessage"));
    }

    @Test
    public void theChatBesideACameraTalksToItsRoom() throws Exception {
        final VideoChatActivity activity = watchingTheHarbour();
        final ChatFragment chat = activity.chatFragment;

        // bob writes in the room
        final List<String> heard = new CopyOnWriteArrayList<>();
        final MultiUserChat room = inTheRoom("bob", "bob-pw", heard);
        room.sendMessage("Hallo aus dem Hafen");
        Host.waitFor("bob's message", () -> !chat.messages.isEmpty()
                && "Hallo aus dem Hafen".equals(chat.messages.get(0).getStringExtra("ChatMessage")));
        // The chat shows the sender's nickname followed by a colon.
        assertEquals("bob:", chat.messages.get(0).getStringExtra("ChatUser"));

        // gast answers in the room and privately to the camera's user
        final List<Message> toAlice = new CopyOnWriteArrayList<>();
        // alice listens on her own connection, taking only message stanzas with a body.
        other("alice", "alice-pw").addAsyncStanzaListener(stanza -> toAlice.add((Message) stanza),
                stanza -> stanza instanceof Message && ((Message) stanza).getBody() != null);
        send(activity, chat, "Guten Tag", false);
        Host.waitFor("gast's message in the room", () -> heard.contains("Guten Tag"));
        send(activity, chat, "Nur für dich", true);
        Host.waitFor("private message", () -> !toAlice.isEmpty());
        assertEquals("Nur für dich", toAlice.get(0).getBody());
        // The private message reaches the camera's user, sent from gast's bare JID.
        assertEquals("gast@localhost", toAlice.get(0).getFrom().asBareJid().toString());

        // leaving the camera lets go of the chat service
        activity.onBackPressed();
        // Runs the posted teardown, after which the fragment's service connection is no longer
        // bound.
        Host.idle();
        assertFalse(shadowOf(app).getBoundServiceConnections().contains(chat.connection));
    }

    @Test
    public void aPrivateMessageAfterTheDropShowsBelowTheNotice() throws Exception {
        final VideoChatActivity activity = watchingTheHarbour();
        final ChatFragment chat = activity.chatFragment;
        dropTheLink(chat);

        // Sent privately after the drop; it is checked only by where it appears in the history.
        send(activity, chat, "privat nach dem Abbruch", true);
        // the history shows both
        final ListView history = chat.getView().findViewById(R.id.lst_history);
        // The list view shows two rows: the notice and the private message.
        assertEquals(2, history.getChildCount());
        assertEquals("privat nach dem Abbruch", chat.messages.get(1).getStringExtra("ChatMessage"));
    }

    @Test
    public void afterTheDropTheNextMessageReconnectsToTheRoom() throws Exception {
        final VideoChatActivity activity = watchingTheHarbour();
        final ChatFragment chat = activity.chatFragment;
        final List<String> heard = new CopyOnWriteArrayList<>();
        // alice joins the room and speaks before the drop, so her message is in the room's
        // history.
        final MultiUserChat room = inTheRoom("alice", "alice-pw", heard);
        room.sendMessage("Alice vor dem Abbruch");
        dropTheLink(chat);

        // this message is not sent, its text stays in the input: it connects and logs in again
        assertEquals("erster Versuch danach", send(activity, chat, "erster Versuch danach", false).getText().toString());
        // the room's history fills the cleared chat once gast is in the room again
        Host.waitFor("history", () -> chat.messages.stream()
                .anyMatch(message -> "Alice vor dem Abbruch".equals(message.getStringExtra("ChatMessage"))));
        // The reconnect clears the chat, and the room's history then refills it with exactly
        // alice's earlier message.
        assertTrue(Host.chatOnline());
        assertEquals(1, chat.messages.size());

        // Back in the room, the next message gets through to the other users.
        send(activity, chat, "zweiter Versuch danach", false);
        Host.waitFor("gast's message in the room", () -> heard.contains("zweiter Versuch danach"));
        room.sendMessage("Alice nach dem Abbruch");
        Host.waitFor("alice's message", () -> "Alice nach dem Abbruch".equals(chat.messages.get(0).getStringExtra("ChatMessage")));
        // gast has rejoined under the same nickname.
        assertEquals("gast", chat.chatService.chatRoom.getNickname().toString());
    }

    /**
     * Taps the chat's input line, types into the input dialog and sends; returns the input field.
     */
    static EditText send(final VideoChatActivity activity, final ChatFragment chat, final String text, final boolean privately) {
        // Clicking the input line opens `ChatInputDialogFragment`, which is found by its class
        // name as tag once the looper has run.
        chat.inputEdit.performClick();
        Host.idle();
        final ChatInputDialogFragment input = (ChatInputDialogFragment) activity.getFragmentManager()
                .findFragmentByTag(ChatInputDialogFragment.class.getName());
        assertNotNull(input);
        ((CheckBox) input.getView().findViewById(R.id.cb_privat)).setChecked(privately);
        final EditText field = input.getView().findViewById(R.id.etxt_chat);
        field.setText(text);
        input.getView().findViewById(R.id.btn_send).performClick();
        // The dialog is dismissed explicitly and the looper is run, so the next `send` finds a new
        // dialog.
        input.dismiss();
        Host.idle();
        return field;
    }
}
