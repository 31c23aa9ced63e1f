/*
 * Login timeout that LoginAsyncTask.onPreExecute creates with ten seconds and a ten-second
 * interval; ticks do nothing. On finishing, it cancels the task in MvpCommand.pendingTask and
 * dismisses the waiting dialog of a RootActivity or a VideoChatActivity. It then runs the
 * streaming start path, shows a timeout toast and posts ResetRootCheckRunnable to the UI thread.
 */
package videochat.mvp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.CountDownTimer;
import android.widget.Toast;

import de.avinotec.app.videochat.R;

import videochat.activities.RootActivity;
import videochat.activities.VideoChatActivity;

public class LoginTimeoutTimer extends CountDownTimer {
	public final LoginAsyncTask loginTask;

	@Override
	public void onFinish() {
		// pendingTask holds the login task most recently stored by onPreExecute; cancel(true)
		// interrupts it if it is running.
		MvpCommand.pendingTask.cancel(true);
		Activity activity = loginTask.activity;
		if (activity instanceof RootActivity) {
			if (((RootActivity) activity).waitDialog != null) {
				((RootActivity) activity).waitDialog.dismiss();
			}
		} else {
			if (activity instanceof VideoChatActivity) {
				if (((VideoChatActivity) activity).progressDialog != null) {
					((VideoChatActivity) activity).progressDialog.dismiss();
				}
			}
		}
		MvpCommand.startStreamingTask(loginTask.activity, loginTask.service);
		Toast.makeText(loginTask.activity, loginTask.activity.getResources().getString(R.string.login_timeout),
				Toast.LENGTH_SHORT).show();
		loginTask.activity.runOnUiThread(new ResetRootCheckRunnable(this));
	}

	public LoginTimeoutTimer(LoginAsyncTask task, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		loginTask = task;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
}
