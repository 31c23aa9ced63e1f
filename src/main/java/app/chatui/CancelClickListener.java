/*
 * Cancel button listener with an empty body; the AlertDialog dismisses itself after the button's
 * listener returns.
 */
package app.chatui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

public class CancelClickListener implements android.content.DialogInterface.OnClickListener {

    public CancelClickListener(final AuthDialogFragment owner) {
        super();
    }

    @Override
    @SuppressLint("Assert")
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
