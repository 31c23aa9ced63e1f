/*
 * Passes a click on a view to RootActivity.openCameraList with the activity given at construction;
 * the clicked view is not read.
 */
package app.listeners;

import android.view.View;

import videochat.activities.RootActivity;

public class OpenCameraListListener implements View.OnClickListener {

    public final RootActivity activity;

    public OpenCameraListListener(final RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        RootActivity.openCameraList(activity);
    }
}
