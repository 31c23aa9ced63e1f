/*
 * Positive button listener with an empty body; AlertDialog dismisses the dialog on its own after a
 * button tap.
 */
package app.chatui;

import android.content.DialogInterface;

public class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {

    public ConfirmClickListener(final PasswordVisibilityListener passwordVisibilityListener) {
        super();

    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

    }
}
