/*
 * Collects static helpers around the shared VideoChatApplication.camera and the server address.
 * initialize and releaseSurface form a pair: the first opens the camera into the shared field, and
 * the second stops it and clears the field so that a later initialize opens it again. fitSize is
 * pure arithmetic.
 */
package video.camera.support.util;

import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import videochat.VideoChatApplication;

/**
 * The server's API address, the device camera and fitting a picture into a box.
 */
public final class CameraHelper {

    private CameraHelper() {
    }

    /**
     * The API address on the configured server, ending in "?" so callers append "&c=...".
     */
    public static String baseUrl() {
        // The server is read from preferences on every call, so a changed setting affects the next
        // request; the given default applies while it is unset.
        return "http://" + VideoChatApplication.preferences.getString("pref_streaming_server", "streaming-server.example")
                + "/videochat/api?";
    }

    /**
     * Opens the camera cameraId unless one is open already. Throws a RuntimeException when the
     * camera cannot be opened.
     */
    public static void initialize() {
        if (VideoChatApplication.camera == null) {
            VideoChatApplication.camera = Camera.open(VideoChatApplication.cameraId);
        }
    }

    /**
     * Stops the preview shown on the holder's surface and releases the camera.
     */
    public static void releaseSurface(final SurfaceHolder holder) {
        final Camera camera = VideoChatApplication.camera;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Clearing the field lets the next initialize open the camera afresh.
            VideoChatApplication.camera = null;
        }
    }

    /**
     * Fits width x height into the box, keeping the aspect ratio, and writes the size into result.
     * With fullScreen 0, freePercent percent of the box are kept free; with 1 the whole box is used. Returns 0, or -1 when
     * a size is unknown (0 or less) and result is left unchanged.
     */
    public static int fitSize(int boxWidth, int boxHeight, final int width, final int height, final int freePercent,
            final int fullScreen, final Point result) {
        if (boxWidth <= 0 || boxHeight <= 0 || width <= 0 || height <= 0) {
            return -1;
        }
        if (fullScreen == 0) {
            // Products are taken as long so that large sizes cannot overflow int; the integer
            // division truncates.
            boxWidth = boxWidth * (100 - freePercent) / 100;
            boxHeight = boxHeight * (100 - freePercent) / 100;
        }
        // The side that fills the box first decides the scale.
        if ((long) width * boxHeight > (long) height * boxWidth) {
            // E.g. a 1000x800 box with freePercent 10 becomes 900x720; for a 1920x1080 picture,
            // 1382400 > 972000, so it gets width 900 and height 1080*900/1920 = 506.
            result.set(boxWidth, (int) ((long) height * boxWidth / width));
        } else {
            result.set((int) ((long) width * boxHeight / height), boxHeight);
        }
        return 0;
    }
}
