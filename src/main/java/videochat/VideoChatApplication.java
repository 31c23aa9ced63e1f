package videochat;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import androidx.multidex.MultiDex;

import app.util.Checks;

import app.common.OrientationListener;

import java.util.ArrayList;

import videochat.util.Define;

/**
 * Wrapper class for application specific global and static variables.
 */
public final class VideoChatApplication extends Application {
    /**
     * Assigned in onCreate; every writer in these files checks it is non-null before editing.
     */
    public static SharedPreferences preferences;
    /**
     * A value of 3 makes applyOrientation lock to reverse landscape; any other value locks to
     * plain landscape.
     */
    public static int screenOrientationMode = 1;
    public static String username = "gast";
    public static String password = "gast";
    public static boolean rememberPassword = true;
    public static Context appContext;
    /**
     * cameraId comes from the "pref_camera" string preference and indexes cameraFacings, so it
     * must stay below Camera.getNumberOfCameras().
     */
    public static int cameraOrientation, cameraId;
    public static String streamingBaseId = "";
    public static int loginState = 0;
    public static Camera camera;
    public static int[] cameraFacings;
    public static String selectedCameraId = "";
    public static String selectedCameraName = "";
    /**
     * Each listener gets the previous and the new state from updateStreamingState.
     */
    public final static ArrayList<OrientationListener> streamingStateListeners = new ArrayList<OrientationListener>();
    public static int streamingState = Define.MVP_STATUSC_OFFLINE;
    public static int pollTime = 0;
    public static int listStyle = 0;
    public static long startTime = 0;
    /**
     * Kept in the range 0..9999 so the generated suffix always has exactly four digits.
     */
    public static int transactionSequence = 0;
    public static boolean loggingEnabled = false;
    public static final ProgressDialog loadingDialog = null;
    public static ToggleButton cameraToggle = null;
    public static Handler pollHandler = null;
    public static Handler backgroundHandler = null;

    /**
     * Get the display rotation
     * @param context Application context
     * @return Display rotation, or 0 if no window manager is available
     */
    public static int getDisplayRotation(@NonNull Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm != null ? wm.getDefaultDisplay().getRotation() : Surface.ROTATION_0;
    }

    /**
     * The field changes only after every listener has run, so a listener that reads streamingState
     * still sees the old value.
     */
    public static void updateStreamingState(int newState) {
        for(OrientationListener listener : streamingStateListeners) {
            listener.onStreamingStateChanged(streamingState, newState);
        }
        streamingState = newState;
    }

    /**
     * Lock the activity to landscape (reverse landscape when the orientation mode is 3) while producing
     * @param activity Activity context
     */
    public static void applyOrientation(@NonNull Activity activity) {
        // Nothing is locked while nothing is produced.
        if(streamingState == Define.MVP_STATUSC_STREAMING || streamingState == Define.MVP_STATUSC_ACTIVE) {
            activity.setRequestedOrientation(screenOrientationMode != 3
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    public static final String generateTransactionId() {
      // For example, username "gast" with sequence 7 gives "gast0007".
      String transactionId = username + String.format("%04d", transactionSequence);

      // Wraps from 9999 back to 0, so ids repeat after 10000 calls.
      transactionSequence = (transactionSequence + 1) % 10000;

      return transactionId;
    }

    public static void saveCredentials() {
        SharedPreferences.Editor editor = null;

        // Without remembering, the flag is stored as false, so the next onCreate keeps the default
        // credentials.
        if(rememberPassword) {
            Checks.check(preferences != null);
            preferences.edit().putString("Username", username).apply();
            Checks.check(preferences != null);
            preferences.edit().putString("Password", password).apply();
            Checks.check(preferences != null);
            editor = preferences.edit().putBoolean("RememberPassword", true);
        } else {
            Checks.check(preferences != null);
            preferences.edit().remove("Username").apply();
            Checks.check(preferences != null);
            preferences.edit().remove("Password").apply();
            Checks.check(preferences != null);
            editor = preferences.edit().putBoolean("RememberPassword", false);
        }
        // Both branches assign editor, so it is never null here.
        editor.apply();

        Checks.check(preferences != null);
        // The camera orientation is stored whether or not credentials are remembered.
        preferences.edit().putInt("CameraOrientation", cameraOrientation).apply();
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        Checks.check(cm != null);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.appContext = getApplicationContext();

        Checks.check((this.preferences = PreferenceManager.getDefaultSharedPreferences(this)) != null);

        // Treated as true when the preference has never been written.
        this.rememberPassword = this.preferences.getBoolean("RememberPassword", true);
        if(this.rememberPassword) {
            this.username = this.preferences.getString("Username", "");
            this.password = this.preferences.getString("Password", "");
            // Stored as a string. A value that is not an integer falls back to camera 0.
            final String pref_camera = this.preferences.getString("pref_camera", "0");
            try {
                this.cameraId = Integer.parseInt(pref_camera);
            } catch(NumberFormatException ex) {
                this.cameraId = 0;
            }
            // A camera that this device does not have, e.g. one chosen on another phone, falls
            // back to camera 0 as well.
            if(this.cameraId >= Camera.getNumberOfCameras()) {
                this.cameraId = 0;
            }

            // A device without that camera has no facing to read.
            if(this.cameraId < Camera.getNumberOfCameras()) {
                final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(this.cameraId, cameraInfo);
                // Sized once to the camera count, so later calls keep earlier entries.
                if(null==cameraFacings)
                    cameraFacings = new int[Camera.getNumberOfCameras()];
                cameraFacings[this.cameraId] = cameraInfo.facing;
            }
        }
        try {
            // A value stored under another type throws ClassCastException and resets the style to
            // the list layout.
            this.listStyle = this.preferences.getInt("CurrentListStyle", 0);
        } catch (ClassCastException e) {
            this.listStyle = 0;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        Checks.check(preferences != null);
        preferences.edit().putInt("CurrentListStyle", listStyle).apply();
    }
}
