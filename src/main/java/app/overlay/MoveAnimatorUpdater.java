/*
 * Slides the floating window horizontally as a ValueAnimator runs, reading y from the layout each
 * frame so that y stays unchanged.
 */
package app.overlay;

import android.animation.ValueAnimator;

public class MoveAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final FloatingWindow floatingWindow;
    public final int startValue;
    public final int endValue;

    public MoveAnimatorUpdater(FloatingWindow floatingWindow, int startValue, int endValue) {
        this.floatingWindow = floatingWindow;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Linear with truncation: fraction 0.5 from 200 to 0 gives 200 + (int) -100.0 = 100.
        int value = startValue + (int) (animation.getAnimatedFraction() * (endValue - startValue));
        floatingWindow.moveTo(value, floatingWindow.layoutParams.y);
    }
}
