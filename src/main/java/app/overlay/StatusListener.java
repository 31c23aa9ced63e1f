/*
 * Reacts to streaming-state changes by recolouring the floating window's resize handle: yellow for
 * state 1, green for state 2, and no change otherwise.
 */
package app.overlay;

import android.content.Context;

import app.common.OrientationListener;

public class StatusListener implements OrientationListener {

    public final FloatingWindow floatingWindow;
    public final Context context;

    public StatusListener(FloatingWindow floatingWindow, Context context) {
        this.floatingWindow = floatingWindow;
        this.context = context;
    }

    @Override
    public void onStreamingStateChanged(int prev, int next) {
        // The previous state is not consulted. A new task is created each time because an
        // AsyncTask can run only once.
        if (next == 1) {
            new YellowBackgroundTask(this).execute();
        }
        if (next == 2) {
            new GreenBackgroundTask(this).execute();
        }
    }
}
