/*
 * Starts producing through MvpCommand.checkAndStart with true, reading the chat service, poll time
 * and user agent the same way CameraToggleClickListener does.
 */
package app.activities;

import android.content.DialogInterface;

import videochat.activities.VideoChatActivity;
import videochat.mvp.MvpCommand;

/**
 * Yes in the player's start dialog: starts producing.
 */
public class StartStreamingConfirmListener implements DialogInterface.OnClickListener {

    public final VideoChatActivity activity;

    public StartStreamingConfirmListener(final VideoChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Neither the dialog nor which is read, so this listener belongs only on the positive
        // button.
        MvpCommand.checkAndStart(activity, VideoChatActivity.chatService, true, activity.pollTime, activity.userAgent);
    }
}
