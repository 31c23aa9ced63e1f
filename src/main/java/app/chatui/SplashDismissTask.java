package app.chatui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class SplashDismissTask implements Runnable {
	public final SplashTimerTask task;

	public SplashDismissTask(SplashTimerTask task) {
		this.task = task;
	}

	/**
	 * Runs on the UI thread. The removal is committed even after the state was saved, e.g. while
	 * the app is in the background; if it still throws, the activity is finished instead.
	 */
	@Override
	public void run() {
		FragmentManager fm = task.fragment.getFragmentManager();
		Fragment frag = fm.findFragmentByTag("SplashScreenDialogFrag");
		if (frag != null) {
			FragmentTransaction ft = fm.beginTransaction();
			try {
				ft.remove(frag).commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				task.fragment.getActivity().finish();
			}
		}
	}
}
