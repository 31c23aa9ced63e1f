/*
 * ConstraintLayout that catches the back key before the input method sees it and dismisses the
 * DialogFragment held in a static. One back press therefore closes the dialog instead of only
 * hiding the keyboard.
 */
package videochat.view;

import android.app.DialogFragment;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The layout around the chat input: the back key closes the chat input dialog, even while the
 * keyboard is open.
 */
public class ChatInputLayout extends ConstraintLayout {

    /**
     * Static, so it is shared by all instances; while it is null, the back key works as usual.
     */
    public static DialogFragment dialogFragment = null;

    public ChatInputLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setDialogFragment(final DialogFragment fragment) {
        dialogFragment = fragment;
    }

    @Override
    public boolean dispatchKeyEventPreIme(final KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && dialogFragment != null) {
            // Both the down and up events are consumed so the keyboard never sees them, but the
            // dialog is dismissed only once, on up.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dialogFragment.dismiss();
            }
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
