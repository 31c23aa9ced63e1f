/*
 * Only a constructor over ShowLoginListener; both click forms reset the login state.
 */
package app.listeners;

import videochat.activities.RootActivity;

/**
 * The produce button while logged out: shows the login dialog.
 */
public class ProduceClickListener extends ShowLoginListener {

    public ProduceClickListener(final RootActivity activity) {
        super(activity);
    }
}
