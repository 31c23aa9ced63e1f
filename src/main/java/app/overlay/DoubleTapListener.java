/*
 * Handles gestures on the floating window: a double tap alternates between a small thumbnail at
 * the bottom-left corner and the size and position saved before zooming. The zoomed flag and the
 * saved fields hold that state between taps, and single taps are consumed without action.
 */
package app.overlay;

import android.view.GestureDetector;
import android.view.MotionEvent;

import videochat.VideoChatApplication;

public class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    public final FloatingWindow floatingWindow;
    public boolean zoomed = false;
    public int savedHeight = 0;
    public int savedWidth = 0;
    public int savedX = 0;
    public int savedY = 0;

    /**
     * The connection argument is not stored.
     */
    public DoubleTapListener(FloatingWindow floatingWindow, ChatServiceConnection chatServiceConnection) {
        this.floatingWindow = floatingWindow;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        // Restore path: first the saved size, then a slide from x 0 to the saved x and from the
        // bottom edge, computed with the restored height, to the saved y.
        if (zoomed) {
            zoomed = false;
            floatingWindow.resize(savedWidth, savedHeight);
            floatingWindow.animateBounds(0, savedX, floatingWindow.displayMetrics.heightPixels - floatingWindow.layoutParams.height - floatingWindow.statusBarHeight, savedY);
        } else {
            zoomed = true;
            // The current bounds are saved before any change so that the next double tap can
            // restore them.
            savedWidth = floatingWindow.layoutParams.width;
            savedHeight = floatingWindow.layoutParams.height;
            savedX = floatingWindow.layoutParams.x;
            savedY = floatingWindow.layoutParams.y;
            // Both branches give the same layout size because resize swaps width and height again
            // for 90 and 270. With a long side of 1920, the result is 120 wide and 90 high.
            if (VideoChatApplication.cameraOrientation == 90 || VideoChatApplication.cameraOrientation == 270) {
                floatingWindow.resize(3 * (floatingWindow.screenSize.x / 16) / 4, (floatingWindow.screenSize.x / 4) / 4);
            } else {
                floatingWindow.resize((floatingWindow.screenSize.x / 4) / 4, 3 * (floatingWindow.screenSize.x / 16) / 4);
            }
            // Runs after resize, so the bottom-edge target y uses the new, smaller height.
            floatingWindow.animateBounds(savedX, 0, savedY, floatingWindow.displayMetrics.heightPixels - floatingWindow.layoutParams.height - floatingWindow.statusBarHeight);
        }
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        // A single tap is consumed and does nothing.
        return true;
    }
}
