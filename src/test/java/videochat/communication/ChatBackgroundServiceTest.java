package videochat.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.net.response.EventResponse;
import app.net.response.PollResponse;
import app.net.response.StartResponse;
import app.net.response.StopResponse;
import de.avinotec.app.videochat.R;
import videochat.AppTest;
import videochat.Host;
import videochat.VideoChatApplication;
import videochat.mvp.ParsedCommand;

public class ChatBackgroundServiceTest extends AppTest {

    static String answer(final String command, final String children) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><mvp><cap_response><" + command + ">" + children
                + "</" + command + "></cap_response></mvp>";
    }

    @Test
    public void eachAnswerOfTheBotBecomesItsResponse() throws Exception {
        Host.start(1);
        final ChatBackgroundService service = Host.service(ChatBackgroundService.class);

        final ParsedCommand start = service.parseCommand(answer("start",
                "<transactionid>gast0001</transactionid><baseid>live-gast-1</baseid><statuss>1</statuss><statusc>1</statusc><info>ok</info>"));
        assertTrue(start instanceof StartResponse);
        assertEquals("gast0001", start.commandId);
        assertEquals("live-gast-1", start.baseId);
        assertEquals(1, start.serverStatus);
        assertEquals(1, start.clientStatus);
        assertSame(service, start.service);
        assertSame(service, start.context);

        final ParsedCommand poll = service.parseCommand(answer("poll",
                "<transactionid>gast0002</transactionid><statuss>1</statuss><statusc>2</statusc><time>30</time>"));
        assertTrue(poll instanceof PollResponse);
        assertEquals(2, poll.clientStatus);
        assertEquals(30, poll.time);

        assertTrue(service.parseCommand(answer("stop", "<transactionid>gast0003</transactionid>")) instanceof StopResponse);
        assertTrue(service.parseCommand(answer("event", "<info>x</info>")) instanceof EventResponse);
        assertNull(service.parseCommand("<mvp><cap_response><other/></cap_response></mvp>"));
    }

    @Test
    public void aRefusedStartResetsTheStateWithItsMessage() throws Exception {
        Host.start(1);
        final ChatBackgroundService service = Host.service(ChatBackgroundService.class);
        VideoChatApplication.streamingState = 1;
        service.parseCommand(answer("start", "<transactionid>gast0004</transactionid><statuss>2</statuss>")).sendCommand();
        Host.idle();
        assertEquals(0, VideoChatApplication.streamingState);
        assertEquals(service.getString(R.string.MVP_STATUSS_USER_UNKNOWN), ShadowToast.getTextOfLatestToast());

        // logged in, but the camera is not reachable
        service.parseCommand(answer("start", "<statuss>1</statuss><statusc>0</statusc>")).sendCommand();
        Host.idle();
        assertEquals(service.getString(R.string.MVP_ERR_NOT_REACHABLE), ShadowToast.getTextOfLatestToast());
    }
}
