/*
 * Serializes a poll as a poll element nested inside cap_request, writing the transaction id, base
 * id, fixed login and passwd values, client status, time and user agent in a fixed order through
 * the inherited tag helpers.
 */
package app.net.request;

import videochat.mvp.XmppCommand;

import java.io.IOException;

/**
 * Poll message: baseid, statusc and time. login and passwd are always sent empty, useragent as
 * null.
 */
public class PollRequest extends XmppCommand {

    @Override
    public final void writeBody() throws IOException {
        // The outer element is opened first and closed last, so the two end tags at the bottom
        // must mirror these start tags in reverse order.
        this.serializer.startTag("", "cap_request");
        this.serializer.startTag("", "poll");
        writeTagIfChanged("transactionid", this.commandId, "");
        writeTagIfChanged("baseid", this.baseId, "");
        writeTagIfChanged("login", "", "");
        writeTagIfChanged("passwd", "", "");
        writeIntTagIfChanged("statusc", this.clientStatus, 0);
        writeIntTagIfChanged("time", this.time, 0);
        writeTagIfChanged("useragent", null, "");
        this.serializer.endTag("", "poll");
        this.serializer.endTag("", "cap_request");
    }
}
