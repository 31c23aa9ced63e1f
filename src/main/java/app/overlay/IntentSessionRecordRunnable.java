package app.overlay;

import android.content.Intent;

import videochat.mvp.CommandQueue;
import app.net.request.PollRequest;

import videochat.VideoChatApplication;
import videochat.floatingWindow.FloatingWindowService;

public class IntentSessionRecordRunnable implements Runnable {

    public final FloatingWindowService.CommandReceiver serviceOwner;
    public final Intent intent;

    public IntentSessionRecordRunnable(FloatingWindowService.CommandReceiver serviceOwner, Intent intent) {
        this.serviceOwner = serviceOwner;
        this.intent = intent;
    }

    @Override
    public void run() {
        PollRequest pollRequest = new PollRequest();
        // The base id comes from the intent's baseID extra instead of the pending message. This
        // throws if the intent has no extras.
        pollRequest.baseId = intent.getExtras().getString("baseID");
        pollRequest.clientStatus = VideoChatApplication.streamingState;
        pollRequest.setCommandId(VideoChatApplication.generateTransactionId());
        // The time is the service's current y, read when run() executes. sendCommand() runs before
        // the request is queued.
        pollRequest.time = serviceOwner.service.position.y;
        pollRequest.sendCommand();
        synchronized (CommandQueue.activeCommands) {
            CommandQueue.activeCommands.add(pollRequest);
        }
    }
}
