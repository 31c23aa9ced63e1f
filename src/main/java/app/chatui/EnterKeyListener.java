/*
 * Lets the keyboard's send action act like the send button by tapping it in code, so both paths
 * run the same send code.
 */
package app.chatui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

public class EnterKeyListener implements TextView.OnEditorActionListener {

    public final Button sendButton;

    public EnterKeyListener(final Button sendButton) {
        super();
        this.sendButton = sendButton;
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        boolean handled = false;
        // Only IME_ACTION_SEND is consumed; other actions return false and get the editor's
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendButton.performClick();
            handled = true;
        }
        return handled;
    }

}
