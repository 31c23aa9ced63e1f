/*
 * Dismisses the chat input dialog when the view it is attached to, the chatInputLayout container,
 * is tapped.
 */
package app.chatui;

import android.view.View;

public class DismissDialogListener implements View.OnClickListener {

    public final ChatInputDialogFragment dialog;

    public DismissDialogListener(final ChatInputDialogFragment dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View v) {
        dialog.dismiss();
    }
}
