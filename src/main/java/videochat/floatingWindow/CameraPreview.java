/*
 * SurfaceView that keeps the camera and the preview surface in two statics and starts the preview
 * when both are present, whichever arrives last. setCamera covers the case where the surface came
 * first, and surfaceCreated covers the case where the camera came first. Also works out a camera's
 * display orientation and stores it in the application statics.
 */
package videochat.floatingWindow;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import videochat.VideoChatApplication;

/**
 * Shows the camera given to setCamera while a preview surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Shared by all instances; setCamera sets it, and this class never clears it.
     */
    public static Camera camera = null;
    /**
     * The holder of the preview surface that exists now, or null.
     */
    public static SurfaceHolder surface = null;

    public CameraPreview(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public static void setCamera(final Camera newCamera) {
        camera = newCamera;
        startPreview();
    }

    /**
     * Does nothing until both statics are set, so callers don't need to call things in a set
     * order.
     */
    public static void startPreview() {
        if (camera != null && surface != null) {
            try {
                camera.setPreviewDisplay(surface);
                camera.startPreview();
            } catch (final IOException | RuntimeException e) {
                // the camera was released meanwhile
            }
        }
    }

    /**
     * The rotation of the preview in degrees for the camera's mounting and the display's rotation,
     * stored in VideoChatApplication.cameraOrientation and, with apply, set on the open camera.
     */
    public static int getCameraDisplayOrientation(final Context context, final int cameraId, final boolean apply) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // getDisplayRotation is multiplied by 90, so it is used as a count of quarter turns from 0
        // to 3.
        final int degrees = VideoChatApplication.getDisplayRotation(context) * 90;
        int result;
        // Example with the camera mounted at 90 and rotation 1 (90 degrees). Front camera: (360 -
        // 180 % 360) % 360 = 180. Back camera: (90 - 90 + 360) % 360 = 0. Adding 360 keeps the
        // back-camera result from going negative.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front camera's picture is mirrored
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        VideoChatApplication.cameraOrientation = result;
        // Applied to VideoChatApplication.camera, not to this class's camera field. Without an
        // open camera, only the stored value changes.
        if (apply && VideoChatApplication.camera != null) {
            VideoChatApplication.camera.setDisplayOrientation(result);
        }
        return result;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        surface = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        // Only the current holder is cleared, so a late destroy from an older view does not drop a
        // newer surface.
        if (surface == holder) {
            surface = null;
        }
    }
}
