package app.net.request;

import videochat.mvp.XmppCommand;

import java.io.IOException;

/**
 * Ends a session, identified only by baseid and statusc besides the transaction id.
 */
public class StopRequest extends XmppCommand {
    @Override
    public final void writeBody() throws IOException {
        this.serializer.startTag("", "cap_request");
        this.serializer.startTag("", "stop");
        writeTagIfChanged("transactionid", this.commandId, "");
        writeTagIfChanged("baseid", this.baseId, "");
        writeIntTagIfChanged("statusc", this.clientStatus, 0);
        this.serializer.endTag("", "stop");
        this.serializer.endTag("", "cap_request");
    }
}
