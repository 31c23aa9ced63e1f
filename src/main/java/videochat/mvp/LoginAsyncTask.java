package videochat.mvp;

import android.app.Activity;
import android.os.AsyncTask;

import app.net.request.StartRequest;

import videochat.VideoChatApplication;
import videochat.communication.ChatBackgroundService;

public final class LoginAsyncTask extends AsyncTask<Void, Void, Void> {
	public final ChatBackgroundService service;
	public final Activity activity;
	public final String userAgent;

	public LoginAsyncTask(Activity activity, ChatBackgroundService service,
			String userAgent) {
		this.activity = activity;
		this.service = service;
		this.userAgent = userAgent;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		MvpCommand.pendingTask = this;
		MvpCommand.loginTimer = new LoginTimeoutTimer(this, 10000, 10000);
		MvpCommand.loginTimer.start();
	}

	@Override
	public Void doInBackground(Void... params) {
		try {
			StartRequest startRequest = new StartRequest();
			startRequest.login = VideoChatApplication.username;
			startRequest.password = VideoChatApplication.password;
			startRequest.clientStatus = 1;
			startRequest.userAgent = userAgent;
			startRequest.setCommandId(VideoChatApplication.generateTransactionId());
			startRequest.service = service;
			startRequest.setContext(activity);
			startRequest.sendCommand();
			// Listed as active so the command loop can pair it with a pending command carrying the
			// same ID, under the lock that the loop holds. Runtime failures end the task silently.
			synchronized (CommandQueue.activeCommands) {
				CommandQueue.activeCommands.add(startRequest);
			}
		} catch (RuntimeException e) {
		}
		return null;
	}
}
