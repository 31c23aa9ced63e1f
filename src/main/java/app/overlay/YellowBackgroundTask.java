/*
 * Sets the resize handle's background to the yellow presence drawable after streaming reaches
 * state 1. The background step is empty, so the task only moves the change onto the UI thread.
 */
package app.overlay;

import android.os.AsyncTask;

import de.avinotec.app.videochat.R;

public class YellowBackgroundTask extends AsyncTask<Void, Void, Void> {

    public final StatusListener owner;

    public YellowBackgroundTask(StatusListener owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // onPostExecute runs on the UI thread, so touching the view here is allowed.
        owner.floatingWindow.resizeHandle.setBackground(owner.context.getResources().getDrawable(R.drawable.presence_video_yellow));
    }
}
