/*
 * Closes the tour dialog; showStep sets it on the next button only for the last step.
 */
package app.tour;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {

	public final ArrowTourDialog arrows;

	public DismissClickListener(final ArrowTourDialog arrows) {
		this.arrows = arrows;
	}

	@Override
	public void onClick(View v) {
		arrows.dismiss();
	}

}
