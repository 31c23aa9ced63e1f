package app.net.response;

import android.os.Handler;
import android.os.Looper;

import app.util.Checks;

import videochat.mvp.CommandQueue;
import app.net.request.PollRequest;

import videochat.VideoChatApplication;

/**
 * Sends a poll every 60 s while the streaming state is 1 or 2. With any other state the pending run
 * is removed and polling ends.
 */
public class PollTask implements Runnable {
    public final StartResponse owner;

    public PollTask(StartResponse owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (VideoChatApplication.streamingState == 1 || VideoChatApplication.streamingState == 2) {
            PollRequest req = new PollRequest();
            req.baseId = VideoChatApplication.streamingBaseId;
            req.clientStatus = VideoChatApplication.streamingState;
            req.setCommandId(VideoChatApplication.generateTransactionId());
            req.service = owner.service;
            req.sendCommand();
            synchronized (CommandQueue.activeCommands) {
                CommandQueue.activeCommands.add(req);
            }
            // new Handler() binds to the looper of the thread running this task, which is the poll
            // thread when started from StartResponse, so later runs stay on it.
            VideoChatApplication.pollHandler = new Handler();
            Checks.check(null, VideoChatApplication.pollHandler != null);
            VideoChatApplication.pollHandler.postDelayed(this, 60000L);
            return;
        }
        Checks.check(null, VideoChatApplication.pollHandler != null);
        VideoChatApplication.pollHandler.removeCallbacks(this);
        // polling has ended, and so does its thread
        Looper.myLooper().quit();
    }
}
