/*
 * Holds a server event reply: parseResponse is called once per element name and fills info plus
 * the inherited status, time and transaction id fields, and writeBody can serialize the same
 * fields back as cap_response/event. baseid is written but never parsed here, so it keeps whatever
 * the inherited field already holds.
 */
package app.net.response;

import videochat.mvp.ParsedCommand;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

public class EventResponse extends ParsedCommand {
    public String info;

    /**
     * info starts empty rather than null, so a reply without an info element still leaves a string
     * in place.
     */
    public EventResponse() {
        this.info = "";
    }

    /**
     * The written layout mirrors the parsed tags, plus baseid.
     */
    @Override
    public final void writeBody() throws IOException {
        this.serializer.startTag("", "cap_response");
        this.serializer.startTag("", "event");
        writeTagIfChanged("transactionid", this.commandId, "");
        writeTagIfChanged("baseid", this.baseId, "");
        writeIntTagIfChanged("statuss", this.serverStatus, 0);
        writeIntTagIfChanged("statusc", this.clientStatus, 0);
        writeTagIfChanged("info", this.info, "");
        writeIntTagIfChanged("time", this.time, 0);
        this.serializer.endTag("", "event");
        this.serializer.endTag("", "cap_response");
    }

    /**
     * Receiving an event triggers no action; the parsed values are only kept on the object.
     */
    @Override
    public final void sendCommand() {
    }

    @Override
    public final void parseResponse(String name, XmlPullParser xmlParser) {
        try {
            int field;
            // Each known element name is first mapped to a field index, and the second switch
            // reads that element's text; for example, the name time gives index 2, which parses
            // nextText() into time.
            switch (name) {
                case "statusc":
                    field = 1;
                    break;
                case "statuss":
                    field = 0;
                    break;
                case "info":
                    field = 3;
                    break;
                case "time":
                    field = 2;
                    break;
                case "transactionid":
                    field = 4;
                    break;
                default:
                    // Unknown names get -1 and reach the empty default case, so their text is not
                    // consumed by this method.
                    field = -1;
                    break;
            }
            // A non-numeric statuss, statusc or time becomes -1 instead of failing the parse.
            switch (field) {
                case 0:
                    try {
                        this.serverStatus = Integer.parseInt(xmlParser.nextText());
                    } catch (NumberFormatException e) {
                        this.serverStatus = -1;
                    }
                    break;
                case 1:
                    try {
                        this.clientStatus = Integer.parseInt(xmlParser.nextText());
                    } catch (NumberFormatException e2) {
                        this.clientStatus = -1;
                    }
                    break;
                case 2:
                    try {
                        this.time = Integer.parseInt(xmlParser.nextText());
                    } catch (NumberFormatException e3) {
                        this.time = -1;
                    }
                    break;
                case 3:
                    // info and transactionid are taken as raw text with no conversion.
                    this.info = xmlParser.nextText();
                    break;
                case 4:
                    this.commandId = xmlParser.nextText();
                    break;
                default:
                    break;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Lets checked parser exceptions pass through a method that does not declare them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
