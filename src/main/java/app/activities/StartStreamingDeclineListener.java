/*
 * Reverts the shared camera toggle when the start dialog is declined.
 */
package app.activities;

import android.content.DialogInterface;

import videochat.VideoChatApplication;
import videochat.activities.VideoChatActivity;

/**
 * No in the player's start dialog: the camera toggle goes back unchecked.
 */
public class StartStreamingDeclineListener implements DialogInterface.OnClickListener {

    public final VideoChatActivity activity;

    public StartStreamingDeclineListener(final VideoChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // setChecked does not fire click listeners, so CameraToggleClickListener is not called by
        // this and no stop request is sent.
        VideoChatApplication.cameraToggle.setChecked(false);
    }
}
