/*
 * Clears the produce button stored on the activity, not a shared one.
 */
package app.listeners;

import android.content.DialogInterface;

import videochat.activities.RootActivity;

/**
 * No in the start dialog: the produce button goes back unchecked.
 */
public class OverlayNoListener implements DialogInterface.OnClickListener {

    public final RootActivity activity;

    public OverlayNoListener(final RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // setChecked notifies the button's OnCheckedChangeListener, if any, when the state
        // actually changes.
        activity.produceButton.setChecked(false);
    }
}
