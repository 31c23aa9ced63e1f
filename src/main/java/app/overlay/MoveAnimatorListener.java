/*
 * Brackets each horizontal snap animation: the view is drawn on a hardware layer and the window's
 * animating flag is set while the animation runs.
 */
package app.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class MoveAnimatorListener extends AnimatorListenerAdapter {

    public final FloatingWindow floatingWindow;

    public MoveAnimatorListener(FloatingWindow floatingWindow) {
        this.floatingWindow = floatingWindow;
    }

    @Override
    public void onAnimationStart(Animator anim) {
        // A hardware layer lets the view be redrawn cheaply while only its position changes.
        floatingWindow.rootLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        floatingWindow.animating = true;
    }

    @Override
    public void onAnimationEnd(Animator anim) {
        floatingWindow.rootLayout.setLayerType(View.LAYER_TYPE_NONE, null);
        // Clearing the flag lets onTouch accept drags again; it is reached when the animation ends
        // or is cancelled.
        floatingWindow.animating = false;
    }
}
