/*
 * Calls MvpCommand.checkAndStart with true and the activity's chat service.
 */
package app.listeners;

import android.content.DialogInterface;

import videochat.activities.RootActivity;
import videochat.mvp.MvpCommand;
import videochat.util.Define;

/**
 * Yes in the start dialog that follows the overlay permission: starts producing.
 */
public class OverlayYesListener implements DialogInterface.OnClickListener {

    public final RootActivity activity;

    public OverlayYesListener(final RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Unlike the player's dialog, the fourth argument is a fixed 600 where the player passes
        // its pollTime, and the user agent is Define.defaultUserAgent instead of one read from the
        // activity.
        MvpCommand.checkAndStart(activity, activity.chatService, true, 600, Define.defaultUserAgent);
    }
}
