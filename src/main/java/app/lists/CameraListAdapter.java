/*
 * Builds each camera list item view from the row or tile layout given at construction, reusing a
 * recycled view when one is offered. For each camera it fills in the label, sets the pin icon and
 * routes its taps to CameraPinClickListener, and loads a snapshot thumbnail asynchronously through
 * Picasso. It also shows a disabling overlay for cameras whose status is zero. In the row layout
 * it also fills in the description and connects the large snapshot image to SnapshotClickListener,
 * which opens a full-size snapshot dialog.
 */
package app.lists;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.squareup.picasso.RequestCreator;

import de.avinotec.app.videochat.R;

import app.util.Checks;

import java.lang.ref.WeakReference;

import videochat.util.CameraObj;

/**
 * The adapter for the list of all cameras. The views for each of the list
 * items are generated here.
 */
public final class CameraListAdapter extends ArrayAdapter<CameraObj> {

	/**
	 * Held weakly so the adapter does not keep the activity alive; getView inflates through it and
	 * the pin and snapshot listeners read it, so it must still be set while views are built.
	 */
	public final WeakReference<Activity> activityRef;
	/**
	 * The layout chosen at construction; getView uses it to decide which snapshot size to load and
	 * which extra views to fill.
	 */
	public final int layoutResId;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CameraObj cam = this.getItem(position);

		if (convertView == null) {
			convertView = this.activityRef.get().getLayoutInflater().inflate(this.layoutResId, parent, false);
		}

		TextView label = (TextView) convertView.findViewById(R.id.textViewFilmLabel);

		Checks.check(null, cam != null);

		label.setText(cam.label);

	   	ImageView pinImage = (ImageView) convertView.findViewById(R.id.ivPinned);

		pinImage.setOnClickListener(new CameraPinClickListener(this, cam));

		if (cam.pinned) {
			pinImage.setImageDrawable(
				getContext().getResources().getDrawable(R.drawable.pin_blue)
			);
		}
		else {
			pinImage.setImageDrawable(
				getContext().getResources().getDrawable(R.drawable.pin_grey)
			);
		}

		// Place background image asynchronous
		ImageView iv = (ImageView) convertView.findViewById(R.id.imageViewFilmImage);
		String imgUrl = "";

        // Rows use SNAPSHOT_THUMBNAIL_APP_EXT and tiles use SNAPSHOT_THUMBNAIL_EXT; any other
        // layout leaves imgUrl empty, so no image request is made below.
        if (layoutResId == R.layout.camera_row) {
            imgUrl = "" + cam.snapshotUrl(CameraObj.SNAPSHOT_RESOLUTION.SNAPSHOT_THUMBNAIL_APP_EXT);
        } else if (layoutResId == R.layout.camera_tile) {
            imgUrl = "" + cam.snapshotUrl(CameraObj.SNAPSHOT_RESOLUTION.SNAPSHOT_THUMBNAIL_EXT);
        } else {
			Checks.check("CameraListAdapter: The Layout is not row nor tile, developer please correct!", false);
		}

		if (!imgUrl.isEmpty()) {
			RequestCreator request = Picasso.with(getContext()).load(imgUrl);
			request.placeholder(R.drawable.placeholder);
			request.error(R.drawable.placeholder);
			request.into(iv, null);
		}

		View disableLayer = convertView.findViewById(R.id.disableRowLayer);
		// Status zero shows the overlay and any other status hides it; bringToFront keeps it above
		// the freshly loaded image, including in recycled views.
		disableLayer.setVisibility(cam.status != 0 ? View.GONE : View.VISIBLE);
		disableLayer.bringToFront();

		// Only the row layout has the description and large snapshot views, so they are looked up
		// only here.
		if (layoutResId == R.layout.camera_row) {
			TextView description = (TextView) convertView.findViewById(R.id.textViewFilmDescription);
			description.setText(cam.description);
			iv = (ImageView) convertView.findViewById(R.id.ivBigSnapshot);
			iv.setOnClickListener(new SnapshotClickListener(this, cam));
		}
		return convertView;
	}

	public CameraListAdapter(Activity context, int textViewResourceId) {
		super(context, textViewResourceId);
		activityRef = new WeakReference<Activity>(context);
		this.layoutResId = textViewResourceId;
	}

}
