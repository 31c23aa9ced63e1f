/*
 * Posted to the UI thread when the login times out; on a RootActivity it unchecks the produce
 * button, and other activities are left unchanged.
 */
package videochat.mvp;

import android.app.Activity;

import videochat.activities.RootActivity;

public class ResetRootCheckRunnable implements Runnable {
	public final LoginTimeoutTimer timer;

	@Override
	public void run() {
		// Root aktivity produce up button not sticky
		Activity activity = this.timer.loginTask.activity;
		if (activity instanceof RootActivity) {
			((RootActivity) activity).produceButton.setChecked(false);
		}
	}

	public ResetRootCheckRunnable(LoginTimeoutTimer loginTimeoutTimer) {
		this.timer = loginTimeoutTimer;
	}
}
