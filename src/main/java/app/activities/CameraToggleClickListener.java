/*
 * Forwards each click on the camera toggle to MvpCommand.checkAndStart with the toggle's new
 * state.
 */
package app.activities;

import android.view.View;
import android.widget.CompoundButton;

import videochat.activities.VideoChatActivity;
import videochat.mvp.MvpCommand;

/**
 * The camera toggle in the player's menu: checked starts producing, unchecked stops it.
 */
public class CameraToggleClickListener implements View.OnClickListener {

    public final VideoChatActivity activity;

    public CameraToggleClickListener(final VideoChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // CompoundButton toggles itself before it calls click listeners, so isChecked is already
        // the state after this click; the view must be a CompoundButton or the cast throws.
        MvpCommand.checkAndStart(activity, VideoChatActivity.chatService, ((CompoundButton) view).isChecked(),
                activity.pollTime, activity.userAgent);
    }
}
