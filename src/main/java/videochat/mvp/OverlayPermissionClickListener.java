/*
 * Dialog button listener that asks for the camera, external storage and audio recording
 * permissions in one request under Define.PERMISSIONS_REQUEST_CODE_CAMERA. Which button was
 * pressed is ignored.
 */
package videochat.mvp;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import videochat.util.Define;

/**
 * Yes in the overlay permission dialog: asks for the camera, storage and microphone. The
 * activity's onRequestPermissionsResult (request 1000) leads on to the overlay permission.
 */
public class OverlayPermissionClickListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public OverlayPermissionClickListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Permissions that were already granted stay granted; the result still comes to the
        // activity's callback.
        ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, Define.PERMISSIONS_REQUEST_CODE_CAMERA);
    }
}
