/*
 * Checks the CAMERA permission when run and, if it is granted, opens the shared camera and hands
 * it to CameraPreview; otherwise it hides the preview container.
 */
package app.listeners;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import video.camera.support.util.CameraHelper;
import videochat.VideoChatApplication;
import videochat.activities.RootActivity;
import videochat.floatingWindow.CameraPreview;

/**
 * The camera probe's test preview from API 23 on: shown only with the camera permission,
 * otherwise its container is hidden.
 */
public class ShowCameraPreviewRunnable implements Runnable {

    public final RootActivity activity;
    public final FrameLayout container;
    public final CameraPreview preview;

    public ShowCameraPreviewRunnable(final RootActivity activity, final FrameLayout container, final CameraPreview preview) {
        this.activity = activity;
        this.container = container;
        this.preview = preview;
    }

    @Override
    public void run() {
        // The permission is checked when the runnable runs, not when it is built, since a runtime
        // permission can be granted or revoked in between.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // initialize opens the camera only if none is open yet, so CameraPreview always gets
            // the shared VideoChatApplication.camera.
            CameraHelper.initialize();
            CameraPreview.setCamera(VideoChatApplication.camera);
        } else {
            // GONE also frees the container's layout space, unlike INVISIBLE.
            container.setVisibility(View.GONE);
        }
    }
}
