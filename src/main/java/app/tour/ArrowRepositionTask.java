/*
 * Timer task for the delayed redraw after a configuration change; because Timer runs it on a
 * background thread, it hands the work to the UI thread through ArrowRefreshRunnable, and
 * getActivity() must still return the activity when it fires.
 */
package app.tour;

import android.view.View;

import java.util.TimerTask;

public class ArrowRepositionTask extends TimerTask {

	public final ArrowTourDialog arrows;
	public final View anchor;

	@Override
	public void run() {
		this.arrows.getActivity().runOnUiThread(new ArrowRefreshRunnable(this));
	}

	public ArrowRepositionTask(ArrowTourDialog arrows, View anchor) {
		super();
		this.arrows = arrows;
		this.anchor = anchor;
	}

}
