/*
 * Adds only a constructor to ShowLoginListener; a click on the button resets the login state.
 */
package app.listeners;

import videochat.activities.RootActivity;

/**
 * The camera list button while logged out: shows the login dialog.
 */
public class LoginCameraListListener extends ShowLoginListener {

    public LoginCameraListListener(final RootActivity activity) {
        super(activity);
    }
}
