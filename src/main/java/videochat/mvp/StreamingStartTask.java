/*
 * Background task, queued by MvpCommand.startStreamingTask, that sends a StopRequest carrying the
 * stored base id and state, then clears each command queue under its own lock. A runtime failure
 * ends the task silently and skips the clearing.
 */
package videochat.mvp;

import android.app.Activity;
import android.os.AsyncTask;

import app.util.Checks;

import app.net.request.StopRequest;

import videochat.VideoChatApplication;
import videochat.communication.ChatBackgroundService;

public final class StreamingStartTask extends AsyncTask<Void, Void, Void> {
	public final ChatBackgroundService service;
	public final Activity activity;

	public StreamingStartTask(ChatBackgroundService service, Activity activity) {
		this.service = service;
		this.activity = activity;
	}

	@Override
	public Void doInBackground(Void... params) {
		try {
			Checks.check(null, VideoChatApplication.streamingBaseId != null);
			// ein aktiver Stream wird ordentlich abgemeldet
			if (VideoChatApplication.streamingState != 0 || VideoChatApplication.streamingBaseId != null && !VideoChatApplication.streamingBaseId.isEmpty()) {
				StopRequest stopRequest = new StopRequest();
				stopRequest.baseId = VideoChatApplication.streamingBaseId;
				stopRequest.clientStatus = VideoChatApplication.streamingState;
				stopRequest.setCommandId(VideoChatApplication.generateTransactionId());
				stopRequest.service = service;
				stopRequest.setContext(activity);
				stopRequest.sendCommand();
			}
			synchronized (CommandQueue.pendingCommands) {
				CommandQueue.pendingCommands.clear();
			}
			synchronized (CommandQueue.activeCommands) {
				CommandQueue.activeCommands.clear();
			}
		} catch (RuntimeException e) {
		}
		return null;
	}
}
