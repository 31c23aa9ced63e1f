/*
 * Handles the reply to a start request: parseResponse fills the statuses, info, version,
 * description, baseid and transaction id, and sendCommand turns them into a user message and app
 * state. For a logged-in server status with client status 1 or 2, it cancels the login timer,
 * updates the streaming state, starts FloatingWindowService and schedules PollTask on a fresh
 * HandlerThread. Every other outcome marks the state for reset, and every path that reaches the
 * end posts a ToastTask with the message.
 */
package app.net.response;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import de.avinotec.app.videochat.R;

import app.util.Checks;

import videochat.mvp.MvpCommand;
import videochat.mvp.ParsedCommand;
import app.net.request.StopRequest;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

import videochat.VideoChatApplication;
import videochat.floatingWindow.FloatingWindowService;
import videochat.util.Define;

public class StartResponse extends ParsedCommand {
    public String info;
    public String description;
    public String message;

    public StartResponse() {
        // info and description start as null, so sendCommand appends the info suffix only when an
        // info element was parsed. message starts empty and stays empty for statuses that have no
        // text of their own.
        this.info = null;
        this.description = null;
        this.message = "";
        // an answer without baseid leaves the base id empty, never null
        this.baseId = "";
    }

    @Override
    public final void writeBody() throws IOException {
        this.serializer.startTag("", "cap_response");
        this.serializer.startTag("", "start");
        writeTagIfChanged("transactionid", this.commandId, "");
        writeTagIfChanged("baseid", this.baseId, "");
        writeIntTagIfChanged("statuss", this.serverStatus, 0);
        writeIntTagIfChanged("statusc", this.clientStatus, 0);
        writeTagIfChanged("info", this.info, "");
        writeTagIfChanged("version", this.version, "");
        writeTagIfChanged("description", this.description, "");
        this.serializer.endTag("", "start");
        this.serializer.endTag("", "cap_response");
    }

    @Override
    public final void parseResponse(String name, XmlPullParser xmlParser) {
        try {
            // Names are switched on directly here. A non-numeric status becomes -1, and this reply
            // has no time field.
            switch (name) {
                case "statuss":
                    try {
                        this.serverStatus = Integer.parseInt(xmlParser.nextText());
                    } catch (NumberFormatException e) {
                        this.serverStatus = -1;
                    }
                    break;
                case "statusc":
                    try {
                        this.clientStatus = Integer.parseInt(xmlParser.nextText());
                    } catch (NumberFormatException e2) {
                        this.clientStatus = -1;
                    }
                    break;
                case "info":
                    this.info = xmlParser.nextText();
                    break;
                case "version":
                    this.version = xmlParser.nextText();
                    break;
                case "description":
                    this.description = xmlParser.nextText();
                    break;
                case "baseid":
                    this.baseId = xmlParser.nextText();
                    break;
                case "transactionid":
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
        // The loading dialog is hidden before any status is checked, so it goes away on success
        // and failure alike.
        ProgressDialog progressDialog = VideoChatApplication.loadingDialog;
        if (progressDialog != null) {
            progressDialog.hide();
        }
        boolean resetState = false;
        // Login succeeds only for statuss 1 with statusc 1 or 2. statusc is then passed on as the
        // streaming state.
        if (this.serverStatus == Define.MVP_STATUSS_LOGGEDIN) {
            if (this.clientStatus == 1 || this.clientStatus == 2) {
                // A pending login timer is cancelled only on this success path; the failure paths
                // leave it untouched.
                CountDownTimer countDownTimer = MvpCommand.loginTimer;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The message comes from a string resource of the service, with the server's info
                // added on a new line when present.
                this.message = this.service.getString(R.string.MVP_STATUSS_LOGGEDIN);
                if (this.info != null) {
                    this.message += " \n" + this.info;
                }
                // This runs before polling starts, because PollTask only sends while the state
                // is 1 or 2.
                VideoChatApplication.updateStreamingState(this.clientStatus);
                VideoChatApplication.streamingBaseId = this.baseId;
                try {
                    this.context.startService(new Intent(this.context, FloatingWindowService.class));
                } catch (Exception e) {
                    // Without the floating window the session is stopped again.
                    StopRequest stopRequest = new StopRequest();
                    // The stop uses the base id just set and the current streaming state.
                    // Returning here skips polling and the toast.
                    stopRequest.baseId = VideoChatApplication.streamingBaseId;
                    stopRequest.clientStatus = VideoChatApplication.streamingState;
                    stopRequest.setCommandId(VideoChatApplication.generateTransactionId());
                    stopRequest.service = this.service;
                    stopRequest.sendCommand();
                    return;
                }
                PollTask pollTask = new PollTask(this);
                // Polling runs on its own HandlerThread. The first poll is sent 60 s after login.
                // The thread of an earlier start ends, so that one poll loop runs.
                if (VideoChatApplication.pollHandler != null) {
                    VideoChatApplication.pollHandler.getLooper().quit();
                }
                HandlerThread thread = new HandlerThread("pollHandlerThread");
                thread.start();
                Looper looper = thread.getLooper();
                // The handler is bound to the new thread's looper, so PollTask.run executes there,
                // and its final Looper.myLooper().quit() stops this thread.
                VideoChatApplication.pollHandler = new Handler(looper);
                VideoChatApplication.pollHandler.postDelayed(pollTask, 60000L);
            } else {
                // The server status is logged in but statusc is outside 1 and 2, so the
                // not-reachable text is shown and the state is reset.
                this.message = this.service.getString(R.string.MVP_ERR_NOT_REACHABLE);
                if (this.info != null) {
                    this.message += " \n" + this.info;
                }
                resetState = true;
            }
        } else {
            if (this.serverStatus == Define.MVP_STATUSS_USER_UNKNOWN) {
                this.message = this.service.getString(R.string.MVP_STATUSS_USER_UNKNOWN);
                if (this.info != null) {
                    this.message += " \n" + this.info;
                }
            } else if (this.serverStatus == Define.MVP_STATUSS_AUTHERROR) {
                this.message = this.service.getString(R.string.MVP_STATUSS_AUTHERR);
                if (this.info != null) {
                    this.message += " \n" + this.info;
                }
            } else if (this.serverStatus == Define.MVP_STATUSS_INTERNERR && (this.info == null || this.info.isEmpty())) {
                this.message = this.service.getString(R.string.MVP_ERR_NOT_REACHABLE);
            }
            // Every server status other than logged in resets the streaming state through the
            // ToastTask.
            resetState = true;
        }
        // Both the success path and every failure path reach this line. After a failure, baseId is
        // whatever the reply held, or empty if it had no baseid.
        VideoChatApplication.streamingBaseId = this.baseId;
        try {
            // The toast is posted to the main thread. When resetState is set, the same task also
            // calls updateStreamingState(0).
            new Handler(Looper.getMainLooper()).post(new ToastTask(this, resetState));
        } catch (Exception e) {
        }
    }

    // Lets checked parser exceptions pass through a method that does not declare them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
