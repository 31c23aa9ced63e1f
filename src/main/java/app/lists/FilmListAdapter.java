/*
 * Builds each film list item view from the layout given at construction, reusing recycled views.
 * For each film it fills in the label, sets the pin icon and sends its taps to
 * FilmPinClickListener, and loads the thumbnail asynchronously through Picasso. The disabling
 * overlay shared with the camera layouts is always hidden here. Only the film_row layout also gets
 * a description.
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

import app.model.Film;

import java.lang.ref.WeakReference;

/**
 * The adapter for the list of all film objects. The views for each of the film
 * objects are generated here.
 */
public final class FilmListAdapter extends ArrayAdapter<Film> {

	/**
	 * Held weakly; getView inflates through it and FilmPinClickListener reads it to find the
	 * FilmListActivity.
	 */
	public final WeakReference<Activity> activityRef;
	public final int layoutResId;
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Film film = this.getItem(position);
		
		if (convertView == null) {
			convertView = this.activityRef.get().getLayoutInflater().inflate(this.layoutResId, parent, false);
		}
		
		TextView label = (TextView) convertView.findViewById(R.id.textViewFilmLabel);
		
		Checks.check(null, film != null);
		
		label.setText(film.label);

		ImageView pinImage = (ImageView) convertView.findViewById(R.id.ivPinned);

		pinImage.setOnClickListener(new FilmPinClickListener(this, film));

		if (film.pinned) {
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

        // Both film_row and camera_tile load the film's thumbnailUrl; any other layout leaves
        // imgUrl empty, so no image is requested.
        if (layoutResId == R.layout.film_row) {
            imgUrl = "" + film.thumbnailUrl();
        } else if (layoutResId == R.layout.camera_tile) {
            imgUrl = "" + film.thumbnailUrl();
        } else {
            Checks.check("FilmListAdapter: The Layout is not row nor tile, developer please correct!", false);
        }

		if (!imgUrl.isEmpty()) {
			RequestCreator request = Picasso.with(getContext()).load(imgUrl);
			request.placeholder(R.drawable.placeholder);
			request.into(iv, null);
		}
		
		View disableLayer = convertView.findViewById(R.id.disableRowLayer);
		// Hidden for every film, recycled views included, since films have no disabled state here.
		disableLayer.setVisibility(View.GONE);
		disableLayer.bringToFront();
		
		// Only film_row carries a description view.
		if (layoutResId == R.layout.film_row) {
			TextView description = (TextView) convertView.findViewById(R.id.textViewFilmDescription);
			description.setText(film.description);
		}
		return convertView;
	}


	public FilmListAdapter(Activity context, int textViewResourceId) {
		super(context, textViewResourceId);
		activityRef = new WeakReference<Activity>(context);
		this.layoutResId = textViewResourceId;
	}

}
