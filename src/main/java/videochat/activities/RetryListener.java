/*
 * Dialog button listener that starts a new login through RootActivity.triggerLogin for the
 * activity it was built with; which button was pressed is ignored.
 */
package videochat.activities;

import android.content.DialogInterface;

/**
 * Retry in the "no internet" dialog: logs in again.
 */
public class RetryListener implements DialogInterface.OnClickListener {

    public final RootActivity activity;

    public RetryListener(final RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        RootActivity.triggerLogin(activity);
    }
}
