/*
 * Fits VideoPlayerDialog's video surface to the current display. CameraHelper.fitSize computes a
 * size from the display and video dimensions. When the returned status is not negative, the
 * surface's layout size and buffer size are set to that result.
 */
package app.chatui;

import android.graphics.Point;
import android.view.Display;
import android.view.ViewGroup;

import video.camera.support.util.CameraHelper;

public class VideoResizeTask implements Runnable {

    public final VideoPlayerDialog fragment;

    public VideoResizeTask(final VideoPlayerDialog fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final int displayWidth = size.x;
        final int displayHeight = size.y;
        // Wider than tall counts as landscape: a 1920 x 1080 display passes 1, and a 1080 x 1920
        // display passes 0.
        final int isFullscreen = displayWidth > displayHeight ? 1 : 0;
        final Point result = new Point();
        final int computeStatus = CameraHelper.fitSize(displayWidth, displayHeight,
                fragment.player.getVideoWidth(), fragment.player.getVideoHeight(), 25, isFullscreen, result);
        // A negative status leaves the surface size unchanged.
        if (computeStatus >= 0) {
            final ViewGroup.LayoutParams params = fragment.surface.getLayoutParams();
            params.width = result.x;
            params.height = result.y;
            fragment.surface.setLayoutParams(params);
            // Makes the surface buffer follow the new layout size.
            fragment.surface.getHolder().setSizeFromLayout();
        }
    }
}
