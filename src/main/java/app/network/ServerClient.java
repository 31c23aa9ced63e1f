/*
 * Builds API URLs that carry the current credentials, and starts the login request.
 */
package app.network;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import video.camera.support.util.CameraHelper;
import videochat.VideoChatApplication;
import videochat.util.Define;

/**
 * Requests of the server's HTTP API for the current user.
 */
public final class ServerClient {

    /**
     * The running login; AuthDialogFragment points it at itself when it is attached again.
     */
    public ResponseTask activeTask = null;

    public ServerClient(final Activity activity) {
        super();
    }

    /**
     * Starts the login request and returns the running task, whose get() waits for it.
     */
    public ResponseTask login(final ResponseListener listener) {
        // A new login replaces activeTask; an earlier task keeps running but is no longer
        // referenced here.
        activeTask = new ResponseTask(listener);
        activeTask.execute(commandUrl(Define.cmdValidateAuthentification));
        return activeTask;
    }

    /**
     * The URL of an API command for the current user, e.g. "...?&c=getCams&username=..&password=..&api=3".
     */
    public static String commandUrl(final String command) {
        // Credentials are read at each call, so a URL holds the username and password of the
        // moment it is built.
        return CameraHelper.baseUrl() + "&c=" + command + sessionParams() + "&" + Define.cmdAPISetVersionInfo;
    }

    /**
     * The current username and password as URL-encoded query parameters.
     */
    public static String sessionParams() {
        try {
            // URLEncoder turns spaces into + and & into %26, e.g. a b&c becomes a+b%26c.
            return "&" + Define.USERNAME + "=" + URLEncoder.encode(VideoChatApplication.username, "UTF-8")
                    + "&" + Define.PASSWORD + "=" + URLEncoder.encode(VideoChatApplication.password, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
