/*
 * Handles taps on a camera's pin icon by asking the owning CameraListActivity to toggle that
 * camera's pinned state; nothing happens when the adapter's activity is gone or is another type.
 */
package app.lists;

import android.view.View;

import videochat.activities.CameraListActivity;
import videochat.util.CameraObj;

public class CameraPinClickListener implements View.OnClickListener {

	public final CameraListAdapter adapter;
	public final CameraObj camera;

    @Override
    public void onClick(View view) {
        if (adapter.activityRef.get() instanceof CameraListActivity) {
            ((CameraListActivity) adapter.activityRef.get()).togglePin(camera);
        }
    }

	public CameraPinClickListener(final CameraListAdapter adapter, final CameraObj camera) {
		this.adapter = adapter;
		this.camera = camera;
	}

}
