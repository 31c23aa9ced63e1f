/*
 * Intercepts the back key in a dialog so that it dismisses and resets the login rather than only
 * cancelling.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.KeyEvent;

import videochat.activities.RootActivity;

/**
 * The back key in the "no internet" dialog acts as its cancel button.
 */
public class DialogKeyListener implements DialogInterface.OnKeyListener {

    public final RootActivity activity;

    public DialogKeyListener(final RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Other keys return false, so the dialog handles them as usual.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // Both the down and the up event are consumed, but only the up acts, so one press resets
        // once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            RootActivity.resetLoginState(activity);
        }
        return true;
    }
}
