/*
 * Parses a poll reply into status, time, info and transaction id. sendCommand then validates the
 * statuses against the app-wide streaming state. A valid reply in streaming state 2 either records
 * a new poll time and broadcasts it, or broadcasts StopStreaming, while an invalid reply only
 * leaves a text in errorMessage.
 */
package app.net.response;

import android.content.Intent;

import app.util.Checks;

import videochat.mvp.ParsedCommand;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

import videochat.VideoChatApplication;
import videochat.util.Define;

/**
 * Reply to a poll. sendCommand checks the statuses against VideoChatApplication.streamingState and
 * then either reports a new time or stops streaming.
 */
public class PollResponse extends ParsedCommand {
    public String info;
    /**
     * errorMessage is set only by failed checks in sendCommand and is not read anywhere in this
     * class.
     */
    public String errorMessage;

    public PollResponse() {
        this.info = "";
        this.errorMessage = "";
    }

    @Override
    public final void writeBody() throws IOException {
        this.serializer.startTag("", "cap_response");
        this.serializer.startTag("", "poll");
        writeTagIfChanged("transactionid", this.commandId, "");
        writeTagIfChanged("baseid", this.baseId, "");
        writeIntTagIfChanged("statuss", this.serverStatus, 0);
        writeIntTagIfChanged("statusc", this.clientStatus, 0);
        writeTagIfChanged("info", this.info, "");
        writeIntTagIfChanged("time", this.time, 0);
        this.serializer.endTag("", "poll");
        this.serializer.endTag("", "cap_response");
    }

    @Override
    public final void parseResponse(String name, XmlPullParser xmlParser) {
        try {
            int field;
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
                    field = -1;
                    break;
            }
            switch (field) {
                // A non-numeric statuss becomes 99 and a non-numeric statusc becomes -999. Since
                // -999 lies outside 0..2, sendCommand rejects such a reply at the range check.
                case 0:
                    try {
                        this.serverStatus = Integer.parseInt(xmlParser.nextText());
                    } catch (NumberFormatException e) {
                        this.serverStatus = 99;
                    }
                    break;
                case 1:
                    try {
                        this.clientStatus = Integer.parseInt(xmlParser.nextText());
                    } catch (NumberFormatException e2) {
                        this.clientStatus = -999;
                    }
                    break;
                case 2:
                    try {
                        this.time = Integer.parseInt(xmlParser.nextText());
                    } catch (NumberFormatException e3) {
                        // A non-numeric time becomes -1, which is not above zero, so in streaming
                        // state 2 a reply that otherwise passes the checks leads to the
                        // StopStreaming branch.
                        this.time = -1;
                    }
                    break;
                case 3:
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

    @Override
    public final void sendCommand() {
        // The checks run in order, and the first failing one sets error and its message. statuss
        // must equal MVP_STATUSS_LOGGEDIN and statusc must lie in 0..2. After that, streaming
        // state 2 accepts statusc 1 or 2, state 1 accepts only 1, and any other state passes.
        // Example: state 1 with statusc 2 fails with the third message.
        int error = 0;
        if (this.serverStatus != Define.MVP_STATUSS_LOGGEDIN) {
            error = 1;
            this.errorMessage = "Fehlerhafter statusServer";
        } else if (this.clientStatus < 0 || this.clientStatus > 2) {
            error = 1;
            this.errorMessage = "Fehlerhafter statusClient 1";
        } else if (VideoChatApplication.streamingState == 2) {
            if (this.clientStatus != 1) {
                if (this.clientStatus != 2) {
                    error = 1;
                    this.errorMessage = "Fehlerhafter statusClient 2";
                }
            }
        } else if (VideoChatApplication.streamingState == 1 && this.clientStatus != 1) {
            error = 1;
            this.errorMessage = "Fehlerhafter statusClient 3";
        }
        if (error == 0) {
            // Only streaming state 2 acts on the reply. Example: statuss 1, statusc 2 and time 30
            // store 30 in pollTime and broadcast "Poll" with the base id and 30.
            if (VideoChatApplication.streamingState == 2) {
                // In state 2, statusc 2 with a positive time stores that time. statusc 1, or any
                // time of zero or less, goes to the stop branch instead; for example, statusc 2
                // with time 0 broadcasts StopStreaming.
                if (this.clientStatus != 1 && this.time > 0) {
                    if (this.clientStatus == 2 || this.time > 0) {
                        VideoChatApplication.pollTime = this.time;
                        // The broadcast reads pollTime back from the shared static field and
                        // carries the streaming base id, not this reply's baseId.
                        if (VideoChatApplication.pollTime > 0) {
                            Intent intent = new Intent();
                            intent.setAction("Poll");
                            intent.putExtra("baseID", VideoChatApplication.streamingBaseId);
                            intent.putExtra("time", VideoChatApplication.pollTime);
                            this.context.sendBroadcast(intent);
                        }
                    }
                } else {
                    // StopStreaming carries this reply's baseId under the key streaming_base_id.
                    // It is sent first through this command's context and then again through the
                    // application context.
                    Intent intent2 = new Intent();
                    intent2.setAction("StopStreaming");
                    intent2.putExtra("streaming_base_id", this.baseId);
                    this.context.sendBroadcast(intent2);
                    // Any exception in this block is dropped, so a failure on the application
                    // context does not undo the first broadcast.
                    try {
                        Checks.check(null, VideoChatApplication.appContext != null);
                        VideoChatApplication.appContext.sendBroadcast(intent2);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    // Lets checked parser exceptions pass through a method that does not declare them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
