/*
 * Opens the film list through RootActivity.openFilmList for the stored activity whenever its view
 * is clicked, whatever the view.
 */
package app.listeners;

import android.view.View;

import videochat.activities.RootActivity;

public class OpenFilmListListener implements View.OnClickListener {

    public final RootActivity activity;

    public OpenFilmListListener(final RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        RootActivity.openFilmList(activity);
    }
}
