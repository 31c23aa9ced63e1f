/*
 * Holds one tour step: the view the arrow points at, the text to show, and the text offset, which
 * showStep scales from percent of the screen to pixels.
 */
package app.tour;

import android.graphics.Point;
import android.view.View;

/**
 * This class describes a step used for the arrow tour helper.
 */
public class TourStep {

	/**
	 * The view on which the white triangle is put to form a (small) arrow.
     */
	public final View anchor;

	/**
     * The text to show.
     */
	public final String text;

	/**
     * The offset of the text relative to the arrow, in percent of the screen size.
     */
    public final Point offset;

    /**
     * Create a new tour step instance.
     * @param anchor The anchor view.
     * @param text The text to show.
     * @param offset The offset of the text.
     */
    public TourStep(final View anchor, final String text, final Point offset) {
        this.anchor = anchor;
        this.text = text;
        // Stored as given; showStep scales a copy of it, so the offset stays in percent across
        // redraws.
        this.offset = offset;
    }

}
