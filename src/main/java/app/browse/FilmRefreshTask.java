/*
 * Runs on the Timer's thread and only starts the asynchronous load; the films arrive through
 * FilmController's callback.
 */
package app.browse;

import java.util.TimerTask;

/**
 * Reloads the films; scheduled every minute by the film list.
 */
public final class FilmRefreshTask extends TimerTask {

    public final FilmController controller;

    public FilmRefreshTask(final FilmController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.loadFilms();
    }
}
