/*
 * Handles keys for the login dialog so that back must be pressed twice to leave. The first press
 * sets AuthDialogFragment.exitPending, shows a warning and schedules ResetExitFlagTask; a press
 * while the flag is still set finishes the activity.
 */
package app.chatui;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import de.avinotec.app.videochat.R;

public class BackPressExitListener implements DialogInterface.OnKeyListener {

    public final AuthDialogFragment owner;

    public BackPressExitListener(final AuthDialogFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Every event other than key-down is consumed, including the key-up of the back key.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (owner.exitPending) {
                    owner.getActivity().finish();
                }
                owner.exitPending = true;
                Toast.makeText(owner.getActivity().getApplicationContext(), owner.getString(R.string.reallyClose),
                        Toast.LENGTH_SHORT).show();
                // Example: presses at 0 ms and 1500 ms finish the activity, while presses at 0 ms
                // and 2500 ms only warn twice, since the reset ran at 2000 ms.
                owner.handler.postDelayed(owner.exitResetTask, 2000);
                return true;
            }
        }
        return false;
    }

}
