/*
 * Only a constructor; the inherited view click handler calls RootActivity.resetLoginState.
 */
package app.listeners;

import videochat.activities.RootActivity;

/**
 * The watch button while logged out: shows the login dialog.
 */
public class LoginWatchListener extends ShowLoginListener {

    public LoginWatchListener(final RootActivity activity) {
        super(activity);
    }
}
