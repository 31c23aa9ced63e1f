/*
 * Calls RootActivity.openMoreInfo for the activity it was built with on every click; the view
 * argument is ignored.
 */
package app.listeners;

import android.view.View;

import videochat.activities.RootActivity;

public class OpenMoreInfoListener implements View.OnClickListener {

    public final RootActivity activity;

    public OpenMoreInfoListener(final RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        RootActivity.openMoreInfo(activity);
    }
}
