/*
 * OK button listener with an empty body; the AlertDialog's own handling dismisses the dialog after
 * the tap.
 */
package app.chatui;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

    public DismissClickListener(final ChatDialogBase owner) {
        super();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
