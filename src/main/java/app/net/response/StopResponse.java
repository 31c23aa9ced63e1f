/*
 * Parses a stop reply, reading only its transaction id, and on handling it resets the streaming
 * state to 0 unconditionally. writeBody serializes just that transaction id inside
 * cap_response/stop.
 */
package app.net.response;

import videochat.mvp.ParsedCommand;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

import videochat.VideoChatApplication;

public class StopResponse extends ParsedCommand {
    @Override
    public final void writeBody() throws IOException {
        this.serializer.startTag("", "cap_response");
        this.serializer.startTag("", "stop");
        writeTagIfChanged("transactionid", this.commandId, "");
        this.serializer.endTag("", "stop");
        this.serializer.endTag("", "cap_response");
    }

    @Override
    public final void parseResponse(String name, XmlPullParser xmlParser) {
        try {
            // Only transactionid sets field to 0; any other element name keeps -1, and its text is
            // left unread by this method.
            int field = -1;
            if (name.equals("transactionid")) {
                field = 0;
            }
            if (field == 0) {
                this.commandId = xmlParser.nextText();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Every stop reply calls updateStreamingState(0), whatever its transaction id.
     */
    @Override
    public final void sendCommand() {
        VideoChatApplication.updateStreamingState(0);
    }

    // Lets checked parser exceptions pass through a method that does not declare them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
