/*
 * Finishes the snapshot request started by SnapshotClickListener. Every outcome first dismisses
 * the loading dialog. Only a normal response goes on to load the snapshot URL into the image view
 * through Picasso and show the dialog, and the response content itself is never read. Status codes
 * and errors close the loading dialog without showing anything.
 */
package app.lists;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import com.squareup.picasso.RequestCreator;

import de.avinotec.app.videochat.R;

import app.model.ServerResponse;
import app.network.ResponseListener;

public class SnapshotLoadCallback implements ResponseListener {

	public final SnapshotClickListener listener;
	public final ProgressDialog progressDialog;
	public final String url;
	public final ImageView imageView;
	public final Dialog dialog;

	@Override
	public void onResponse(final ServerResponse response) {
		progressDialog.dismiss();
		// The dialog belongs to the adapter's activity, so it is shown only while that activity is
		// not finishing.
		if (!this.listener.adapter.activityRef.get().isFinishing()) {
			RequestCreator request = Picasso.with(imageView.getContext()).load(this.url);
			request.placeholder(R.drawable.placeholder);
			request.error(R.drawable.placeholder);
			request.into(imageView, null);
            dialog.show();
		}
	}

	@Override
	public void onStatusCode(int statusCode) {
		progressDialog.dismiss();
	}

	@Override
	public void onError(String message) {
		progressDialog.dismiss();
	}


	public SnapshotLoadCallback(
			final SnapshotClickListener listener,
			final ProgressDialog progressDialog,
			final String url,
			final ImageView imageView,
			final Dialog dialog
	) {
		this.listener = listener;
		this.progressDialog = progressDialog;
		this.url = url;
		this.imageView = imageView;
		this.dialog = dialog;
	}

}
