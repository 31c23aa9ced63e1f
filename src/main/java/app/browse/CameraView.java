/*
 * Implemented by the screen that shows cameras; CameraController calls exactly one of these
 * methods per answer.
 */
package app.browse;

import java.util.ArrayList;

import app.model.ServerResponse;
import videochat.util.CameraObj;

/**
 * Shows what CameraController loads, on the UI thread.
 */
public interface CameraView {

    public void onCamerasLoaded(ArrayList<CameraObj> cameras);

    /**
     * A refused request, e.g. 402, 403, 404 or 908.
     */
    public void onStatusCode(int statusCode);

    /**
     * The answer to an activation, which holds the rtspLink.
     */
    public void showResponse(ServerResponse response);

    /**
     * Receives either a JSON parse message or ResponseTask's failure text.
     */
    public void onError(String message);
}
