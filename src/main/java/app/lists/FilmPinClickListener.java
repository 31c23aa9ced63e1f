/*
 * Handles taps on a film's pin icon by asking the owning FilmListActivity to toggle that film's
 * pinned state; nothing happens when the adapter's activity is gone or is another type.
 */
package app.lists;

import android.view.View;

import app.model.Film;

import videochat.activities.FilmListActivity;

public class FilmPinClickListener implements View.OnClickListener {

	public final FilmListAdapter adapter;
	public final Film film;

    @Override
    public void onClick(View view) {
        if (adapter.activityRef.get() instanceof FilmListActivity) {
            ((FilmListActivity) adapter.activityRef.get()).togglePin(this.film);
        }
    }

	public FilmPinClickListener(final FilmListAdapter adapter, final Film film) {
		this.adapter = adapter;
		this.film = film;
	}

}
