/*
 * Redraws the tour's current step against the stored view; ArrowRepositionTask posts it to the UI
 * thread because showStep changes views.
 */
package app.tour;

public class ArrowRefreshRunnable implements Runnable {

	public final ArrowRepositionTask task;

	@Override
	public void run() {
		ArrowTourDialog.refreshStep(this.task.arrows, this.task.anchor);
	}

	public ArrowRefreshRunnable(final ArrowRepositionTask task) {
		super();
		this.task = task;
	}

}
