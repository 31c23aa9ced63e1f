/*
 * Moves the tour forward one step and redraws it; showStep installs it only when a later step
 * exists, and anchor holds the dialog's root view, not a step's anchor.
 */
package app.tour;

import android.view.View;

public class NextStepClickListener implements View.OnClickListener {

	public final ArrowTourDialog arrows;
	public final View anchor;

    @Override
    public void onClick(View v) {
        arrows.index++;
        arrows.showStep(anchor);
    }

    public NextStepClickListener(ArrowTourDialog arrows, View anchor) {
        this.arrows = arrows;
        this.anchor = anchor;
    }

}
