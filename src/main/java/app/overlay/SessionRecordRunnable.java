package app.overlay;

import videochat.mvp.CommandQueue;
import app.net.request.PollRequest;

import videochat.VideoChatApplication;
import videochat.floatingWindow.FloatingWindowService;

public class SessionRecordRunnable implements Runnable {

    public final FloatingWindowService.CommandReceiver serviceOwner;

    public SessionRecordRunnable(FloatingWindowService.CommandReceiver serviceOwner) {
        this.serviceOwner = serviceOwner;
    }

    @Override
    public void run() {
        // Builds a poll request from global app state and the service's current y position.
        // sendCommand() runs before the request is queued.
        PollRequest pollRequest = new PollRequest();
        pollRequest.baseId = VideoChatApplication.streamingBaseId;
        pollRequest.clientStatus = VideoChatApplication.streamingState;
        pollRequest.setCommandId(VideoChatApplication.generateTransactionId());
        pollRequest.time = serviceOwner.service.position.y;
        pollRequest.sendCommand();
        synchronized (CommandQueue.activeCommands) {
            CommandQueue.activeCommands.add(pollRequest);
        }
    }
}
