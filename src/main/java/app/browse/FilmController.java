/*
 * Fetches the film list with ResponseTask and parses it into Film objects for its FilmView. Every
 * outcome, including status codes and failures, ends in exactly one showFilms call.
 */
package app.browse;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Film;
import app.model.ServerResponse;
import app.network.ResponseListener;
import app.network.ResponseTask;
import app.network.ServerClient;
import videochat.util.Define;

/**
 * Loads the films for its view.
 */
public final class FilmController implements ResponseListener {

    public final FilmView view;
    /**
     * Set and cancelled by the film list, which refreshes through it every minute.
     */
    public Timer updateTimer = null;

    public FilmController(final FilmView view) {
        this.view = view;
    }

    public void loadFilms() {
        new ResponseTask(this).execute(ServerClient.commandUrl(Define.cmdGetFilms));
    }

    @Override
    public void onResponse(final ServerResponse response) {
        final ArrayList<Film> films = new ArrayList<>();
        try {
            // Film's constructor throws for a film without an id or link list, and that one film
            // empties the whole result.
            final JSONArray list = new JSONObject(response.body).getJSONArray(Define.JSON_FILMS);
            for (int i = 0; i < list.length(); i++) {
                films.add(new Film(list.getJSONObject(i)));
            }
        } catch (final JSONException e) {
            films.clear();
        }
        view.showFilms(films);
    }

    @Override
    public void onStatusCode(final int statusCode) {
        // To the view, a refused request and a failure look the same as an empty film list.
        view.showFilms(new ArrayList<Film>());
    }

    @Override
    public void onError(final String message) {
        view.showFilms(new ArrayList<Film>());
    }
}
