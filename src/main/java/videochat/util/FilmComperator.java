/*
 * Orders pinned films before unpinned ones; equal flags compare as 0, so a stable sort such as
 * List.sort keeps their earlier order.
 */
package videochat.util;

import app.model.Film;

import java.io.Serializable;
import java.util.Comparator;

public class FilmComperator implements Comparator<Film>, Serializable {
    // Films with the flag set come first
    @Override
    public int compare(final Film aElement0, final Film aElement1) {
        if (aElement0.pinned && !aElement1.pinned)
            return -1;
        if (aElement1.pinned && !aElement0.pinned)
            return 1;
        return 0;
    }
}
