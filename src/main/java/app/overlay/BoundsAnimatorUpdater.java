/*
 * Moves the floating window along a straight line on both axes as a ValueAnimator runs, so a size
 * toggle can slide it to or from the bottom-left corner.
 */
package app.overlay;

import android.animation.ValueAnimator;

public class BoundsAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final FloatingWindow floatingWindow;
    public final int startX;
    public final int endX;
    public final int startY;
    public final int endY;

    public BoundsAnimatorUpdater(FloatingWindow floatingWindow, int startX, int endX, int startY, int endY) {
        this.floatingWindow = floatingWindow;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each axis is interpolated linearly and truncated by the int cast. For example, fraction
        // 0.25 from x 0 to 802 gives 0 + (int) 200.5 = 200.
        int valueX = startX + (int) (animation.getAnimatedFraction() * (endX - startX));
        int valueY = startY + (int) (animation.getAnimatedFraction() * (endY - startY));
        floatingWindow.moveTo(valueX, valueY);
    }
}
