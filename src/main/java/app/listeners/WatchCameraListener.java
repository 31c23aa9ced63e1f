/*
 * Starts activating the remembered camera, with the activity as the CameraController's view, and
 * shows a progress dialog meanwhile.
 */
package app.listeners;

import android.app.ProgressDialog;
import android.view.View;

import de.avinotec.app.videochat.R;

import app.browse.CameraController;
import videochat.VideoChatApplication;
import videochat.activities.RootActivity;
import videochat.util.CameraObj;
import videochat.util.Define;

/**
 * The watch button while logged in: activates the camera last chosen in the camera list; its
 * answer reaches RootActivity.showResponse. With no camera chosen yet it opens the camera list.
 */
public class WatchCameraListener implements View.OnClickListener {

    public final RootActivity activity;

    public WatchCameraListener(final RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // An empty id means no camera has been chosen yet.
        if (VideoChatApplication.selectedCameraId.isEmpty()) {
            RootActivity.openCameraList(activity);
            return;
        }
        activity.streamer = new CameraController(activity);
        // Only the selected id and name are filled in; the image, activation address and
        // descriptions stay empty, and activateCamera reads only baseId from it.
        activity.camera = new CameraObj("", Define.MVP_STATUSC_ACTIVE, VideoChatApplication.selectedCameraName,
                VideoChatApplication.selectedCameraId, "", "", "", "");
        // The dialog is indeterminate and cancelable; cancelling closes it but does not stop the
        // request.
        activity.streamDialog = ProgressDialog.show(activity, "", activity.getString(R.string.activate_camera), true, true);
        activity.streamer.activateCamera(activity.camera);
    }
}
