/*
 * Replaces the activity's pending login dialog with a fresh AuthDialogFragment and refreshes the
 * buttons.
 */
package app.listeners;

import app.chatui.AuthDialogFragment;
import videochat.activities.RootActivity;

/**
 * Runs on the UI thread: shows a new login dialog and redraws the buttons.
 */
public class ResetLoginRunnable implements Runnable {

    public final RootActivity activity;

    public ResetLoginRunnable(final RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pendingDialog = new AuthDialogFragment(activity);
        // The fragment is tagged with its class name; updateButtons runs only after the dialog has
        // been shown.
        activity.pendingDialog.show(activity.getFragmentManager(), AuthDialogFragment.class.getName());
        activity.updateButtons();
    }
}
