/*
 * Serializes a start command inside cap_request. It carries the login, password and user agent
 * that the caller sets, along with the inherited transaction id, client status and time, and
 * unlike the poll and stop commands it sends no baseid.
 */
package app.net.request;

import videochat.mvp.XmppCommand;

import java.io.IOException;

public class StartRequest extends XmppCommand {
    /**
     * These three stay null unless the caller assigns them before writeBody runs, and null is then
     * what gets passed on for that tag.
     */
    public String login = null;
    public String password = null;
    public String userAgent = null;

    @Override
    public final void writeBody() throws IOException {
        this.serializer.startTag("", "cap_request");
        this.serializer.startTag("", "start");
        writeTagIfChanged("transactionid", this.commandId, "");
        writeTagIfChanged("login", this.login, "");
        writeTagIfChanged("passwd", this.password, "");
        writeIntTagIfChanged("statusc", this.clientStatus, 0);
        writeIntTagIfChanged("time", this.time, 0);
        writeTagIfChanged("useragent", this.userAgent, "");
        this.serializer.endTag("", "start");
        this.serializer.endTag("", "cap_request");
    }
}
