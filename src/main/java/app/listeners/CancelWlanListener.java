/*
 * A ShowLoginListener under another name; either kind of click resets the login state.
 */
package app.listeners;

import videochat.activities.RootActivity;

/**
 * No in the "activate WLAN" dialog: shows the login dialog.
 */
public class CancelWlanListener extends ShowLoginListener {

    public CancelWlanListener(final RootActivity activity) {
        super(activity);
    }
}
