/*
 * Behaves exactly as ShowLoginListener; the subclass only gives the film list button its own
 * listener type.
 */
package app.listeners;

import videochat.activities.RootActivity;

/**
 * The film list button while logged out: shows the login dialog.
 */
public class LoginFilmListListener extends ShowLoginListener {

    public LoginFilmListListener(final RootActivity activity) {
        super(activity);
    }
}
