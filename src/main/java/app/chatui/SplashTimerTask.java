/*
 * Fires on the Timer thread and, if the splash fragment still has an activity, hands its dismissal
 * to that activity's UI thread.
 */
package app.chatui;

import android.app.Activity;

import java.util.TimerTask;

public class SplashTimerTask extends TimerTask {
	public final SplashDialog fragment;

	public SplashTimerTask(SplashDialog splash) {
		fragment = splash;
	}

	@Override
	public void run() {
		Activity activity = fragment.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new SplashDismissTask(this));
		}
	}
}
