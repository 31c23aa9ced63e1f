/*
 * Runs on the Timer's thread and only starts an asynchronous load; the cameras reach the view
 * through the controller's callbacks.
 */
package app.browse;

import java.util.TimerTask;

/**
 * Reloads the cameras; scheduled every minute by the camera list.
 */
public final class CameraRefreshTask extends TimerTask {

    public final CameraController controller;

    public CameraRefreshTask(final CameraController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.loadCameras();
    }
}
