/*
 * Moves the tour back one step and redraws it; showStep installs it only when index is above zero,
 * and anchor holds the dialog's root view, not a step's anchor.
 */
package app.tour;

import android.view.View;

public class PreviousStepClickListener implements View.OnClickListener {

	public final ArrowTourDialog arrows;
	public final View anchor;

    @Override
    public void onClick(View v) {
        arrows.index--;
        arrows.showStep(anchor);
    }

	public PreviousStepClickListener(final ArrowTourDialog arrows, final View anchor) {
		this.arrows = arrows;
		this.anchor = anchor;
	}

}
