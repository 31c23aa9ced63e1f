/*
 * Probes the camera at start-up on a background thread and reports the result on the UI thread.
 * doInBackground opens the shared camera through CameraHelper and computes the display
 * orientation; onPostExecute records a failed open, hides the preview container and releases the
 * camera again.
 */
package app.stream;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import video.camera.support.util.CameraHelper;
import videochat.VideoChatApplication;
import videochat.activities.RootActivity;
import videochat.floatingWindow.CameraPreview;
import videochat.util.Define;

/**
 * The camera probe at start: opens the camera, when the CAMERA permission is granted, and reads
 * its preview rotation. A camera that cannot be opened marks the device as without camera (-99).
 * The test preview is then hidden and the camera released.
 */
public final class CameraInitTask extends AsyncTask<Void, Void, Boolean> {

    public final RootActivity activity;
    public final CameraPreview preview;
    public final FrameLayout container;

    public CameraInitTask(final RootActivity activity, final CameraPreview preview, final FrameLayout container) {
        this.activity = activity;
        this.preview = preview;
        this.container = container;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        try {
            // Without the permission nothing is opened and the task still returns true, so the
            // device is not marked as without camera.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                CameraHelper.initialize();
            }
        } catch (final RuntimeException e) {
            return false;
        }
        // Runs whether or not the camera was opened.
        CameraPreview.getCameraDisplayOrientation(activity, VideoChatApplication.cameraId, true);
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean opened) {
        if (!opened) {
            // The state is updated before the produce button is redrawn, so the button reflects
            // it.
            VideoChatApplication.updateStreamingState(Define.MVP_STATUSC_NO_CAMERA);
            activity.updateProduceButton();
        }
        container.setVisibility(View.GONE);
        CameraHelper.releaseSurface(preview.getHolder());
    }
}
