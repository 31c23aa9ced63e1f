/*
 * Inherits both click handlers from ShowLoginListener and adds nothing but the constructor.
 */
package app.listeners;

import videochat.activities.RootActivity;

/**
 * Cancel in the "no internet" dialog: shows the login dialog.
 */
public class CancelListener extends ShowLoginListener {

    public CancelListener(final RootActivity activity) {
        super(activity);
    }
}
