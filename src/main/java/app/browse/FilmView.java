/*
 * A single callback, called once per load, even when the load fails.
 */
package app.browse;

import java.util.ArrayList;

import app.model.Film;

/**
 * Shows what FilmController loads, on the UI thread; an empty list when none could be loaded.
 */
public interface FilmView {

    public void showFilms(ArrayList<Film> films);
}
