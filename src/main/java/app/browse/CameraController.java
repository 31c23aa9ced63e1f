/*
 * Sends camera requests to the server through ResponseTask and turns each answer into a call on
 * its CameraView. loadCameras and activateCamera both register this controller as the listener, so
 * onResponse tells the two answers apart by whether the JSON holds a camera list. Status codes and
 * transport failures pass straight to the view, and startVideoChat opens the player once an
 * rtspLink is known.
 */
package app.browse;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.ServerResponse;
import app.network.ResponseListener;
import app.network.ResponseTask;
import app.network.ServerClient;
import videochat.VideoChatApplication;
import videochat.activities.VideoChatActivity;
import videochat.util.CameraObj;
import videochat.util.Define;

/**
 * Loads the cameras and activates one for its view.
 */
public final class CameraController implements ResponseListener {

    public final CameraView view;
    /**
     * Set and cancelled by the camera list, which refreshes through it every minute.
     */
    public Timer refreshTimer = null;

    public CameraController(final CameraView view) {
        this.view = view;
    }

    public void loadCameras() {
        // The result arrives later, on the UI thread, in onResponse or in one of the two failure
        // callbacks.
        new ResponseTask(this).execute(ServerClient.commandUrl(Define.cmdGetCams));
    }

    /**
     * The answer holds the camera's rtspLink and goes to showResponse.
     */
    public void activateCamera(final CameraObj camera) {
        // The camera's baseId is appended unchanged after the session parameters that commandUrl
        // builds.
        new ResponseTask(this).execute(ServerClient.commandUrl(Define.cmdActivate) + "&c_base=" + camera.baseId);
    }

    /**
     * A list of cameras goes to onCamerasLoaded; any other answer is an activation's.
     */
    @Override
    public void onResponse(final ServerResponse response) {
        final ArrayList<CameraObj> cameras = new ArrayList<>();
        try {
            final JSONObject json = new JSONObject(response.body);
            // An activation answer has no camera list and is handed over whole, unparsed beyond
            // this check.
            if (!json.has(Define.JSON_CAMS)) {
                view.showResponse(response);
                return;
            }
            final JSONArray list = json.getJSONArray(Define.JSON_CAMS);
            for (int i = 0; i < list.length(); i++) {
                final JSONObject cam = list.getJSONObject(i);
                // Every field is read with optString or optInt, so a missing field becomes an
                // empty string or 0 instead of failing; only a non-object entry or a non-array
                // list throws.
                cameras.add(new CameraObj(cam.optString(Define.JSON_IMAGE_URL), cam.optInt(Define.JSON_CAM_STATUS),
                        cam.optString(Define.JSON_CAM_LABEL), cam.optString(Define.JSON_CAM_ID),
                        cam.optString(Define.JSON_ACTIVATION_URL), cam.optString(Define.JSON_DESCRIPTION),
                        cam.optString(Define.JSON_DESCRIPTION2), cam.optString(Define.JSON_DESCRIPTION3)));
            }
        } catch (final JSONException e) {
            // A body that is not JSON lands here too, even for an activation, and no partial list
            // is shown.
            view.onError(e.getMessage());
            return;
        }
        view.onCamerasLoaded(cameras);
    }

    @Override
    public void onStatusCode(final int statusCode) {
        view.onStatusCode(statusCode);
    }

    @Override
    public void onError(final String message) {
        view.onError(message);
    }

    /**
     * Opens the player with the stream and the camera's chat.
     */
    public static void startVideoChat(final String label, final String description, final String rtspLink) {
        final Intent intent = new Intent(VideoChatApplication.appContext, VideoChatActivity.class);
        intent.putExtra(Define.appExtraVideoTitle, label);
        intent.putExtra(Define.appExtraVideoDescription, description);
        intent.putExtra(Define.appExtraVideoPath, rtspLink);
        intent.putExtra(Define.enableChatWindowInVideoChatActivity, true);
        // started from the application context, which needs a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        VideoChatApplication.appContext.startActivity(intent);
    }
}
