/*
 * Parses one film object from the server's JSON into immutable fields plus a mutable pinned flag.
 */
package app.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import videochat.util.Define;

/**
 * A film of the server's film list.
 */
public final class Film {

    public final String id;
    public final String title;
    public final String label;
    public final String description;
    /**
     * The film's stream links, one per resolution, lowest first.
     */
    public final String[] paths;
    private final String poster;
    public boolean pinned = false;

    public Film(final JSONObject json) throws JSONException {
        // The id and the link list are required, since getString and getJSONArray throw
        // JSONException when they are missing; the other fields default to an empty string.
        id = json.getString(Define.JSON_MVP_FILENAME);
        title = json.optString(Define.JSON_TITLE);
        // label falls back to title when its key is absent, e.g. {"title":"A"} gives label A.
        label = json.optString(Define.JSON_CAM_LABEL, title);
        description = json.optString(Define.JSON_DESCRIPTION);
        poster = json.optString(Define.JSON_POSTER);
        final JSONArray links = json.getJSONArray(Define.JSON_RTSPLINKS);
        paths = new String[links.length()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = links.getString(i);
        }
    }

    /**
     * The poster's address, or "" when the film has none.
     */
    public String thumbnailUrl() {
        return poster;
    }
}
