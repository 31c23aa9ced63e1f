/*
 * Implements both click interfaces with one action, so a single instance can serve a view and a
 * dialog button.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View;

import videochat.activities.RootActivity;

/**
 * Resets the login state, which shows the login dialog again. Used while logged out and when a
 * network dialog is cancelled.
 */
public class ShowLoginListener implements View.OnClickListener, DialogInterface.OnClickListener {

    public final RootActivity activity;

    public ShowLoginListener(final RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // Both handlers ignore their arguments and call the same static reset; subclasses add no
        // behavior.
        RootActivity.resetLoginState(activity);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        RootActivity.resetLoginState(activity);
    }
}
