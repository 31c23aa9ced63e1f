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
	 * Runs on the UI thread. If commit throws because state was already saved, the activity is
	 * finished instead.
	 */
	@Override
	public void run() {
		FragmentManager fm = task.fragment.getFragmentManager();
		Fragment frag = fm.findFragmentByTag("SplashScreenDialogFrag");
		if (frag != null) {
			FragmentTransaction ft = fm.beginTransaction();
			try {
				ft.remove(frag).commit();
			} catch (IllegalStateException e) {
				task.fragment.getActivity().finish();
			}
		}
	}
}
