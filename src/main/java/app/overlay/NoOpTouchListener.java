/*
 * Touch listener for the resize handle that ignores the window it is given and consumes nothing.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public class NoOpTouchListener implements View.OnTouchListener {

    public NoOpTouchListener(FloatingWindow floatingWindow) {}

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the view's own handling still runs.
        return false;
    }
}
