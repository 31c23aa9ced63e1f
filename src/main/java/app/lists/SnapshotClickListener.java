/*
 * Opens a full-size snapshot of a camera when its large snapshot image is tapped. It shows a
 * loading dialog, prepares a frameless dialog with a transparent background around a new
 * ImageView, and sends a getSnapshot request for the camera's baseId through ResponseTask. The
 * loading dialog, image URL, image view and dialog are handed to SnapshotLoadCallback, which
 * finishes the work when the server answers.
 */
package app.lists;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import video.camera.support.util.CameraHelper;

import de.avinotec.app.videochat.R;

import app.network.ResponseTask;
import app.network.ServerClient;

import videochat.util.CameraObj;

public class SnapshotClickListener implements View.OnClickListener {

	public final CameraListAdapter adapter;
	public final CameraObj camera;

    @Override
    public void onClick(View view) {
        ProgressDialog progressDialog = new ProgressDialog(adapter.activityRef.get());
		progressDialog.setMessage(adapter.activityRef.get().getResources().getString(R.string.loading));
        progressDialog.show();

        ImageView imageView = new ImageView(adapter.activityRef.get());
        Dialog imageDialog = new Dialog(adapter.activityRef.get());
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        imageDialog.setContentView(imageView);

        // The current time in milliseconds is appended so that every tap requests a different URL,
        // which keeps caches from returning an older snapshot.
        String url = this.camera.snapshotUrl(CameraObj.SNAPSHOT_RESOLUTION.SNAPSHOT_ORG_EXT)
                + "?&t=" + System.currentTimeMillis();

        SnapshotLoadCallback callback = new SnapshotLoadCallback(this, progressDialog, url, imageView, imageDialog);

        // The request carries the session parameters, the getSnapshot command for this camera's
        // base and api=3; its answer only signals when to load the image URL built above.
        String url2 = CameraHelper.baseUrl() + ServerClient.sessionParams() + "&c=getSnapshot&c_base=" + camera.baseId;
        url2 = url2 + "&api=3";

        new ResponseTask(callback).execute(url2);
    }

    public SnapshotClickListener(CameraListAdapter adapter, CameraObj camera) {
        this.adapter = adapter;
        this.camera = camera;
    }

}
