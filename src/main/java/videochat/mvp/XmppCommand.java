/*
 * Sends a command as an XMPP message to the command bot on the configured streaming server, only
 * while the shared connection is connected; send failures are dropped. The body is an XML document
 * with an mvp root, and each subclass writes its content in writeBody.
 */
package videochat.mvp;

import app.util.Checks;

import java.io.IOException;
import java.io.StringWriter;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.impl.JidCreate;

import videochat.VideoChatApplication;
import videochat.communication.ChatBackgroundService;

public abstract class XmppCommand extends MvpCommand {

	@Override
	public final void sendCommand() {
		if (ChatBackgroundService.connection.isConnected()) {
			Message message = new Message();
			try {
				Checks.check(null, VideoChatApplication.preferences != null);
				message.setTo(JidCreate.from("mvpcommandbot@" + VideoChatApplication.preferences.getString("pref_streaming_server", "mvp.streaming.example")));
				message.setBody(this.buildMessageBody());
				ChatBackgroundService.connection.sendStanza(message);
			} catch (SmackException.NotConnectedException | InterruptedException | IOException e) {
			}
		}
	}

	public final String buildMessageBody() throws IOException {
		StringWriter writer = new StringWriter();
		// Each call points the instance serializer at a new StringWriter, so the same serializer
		// can be reused for later sends.
		this.serializer.setOutput(writer);
		this.serializer.startDocument("UTF-8", true);
		this.serializer.startTag("", "mvp");
		writeBody();
		this.serializer.endTag("", "mvp");
		this.serializer.endDocument();
		return writer.toString();
	}
}
