package app.network;

import app.model.ServerResponse;

/**
 * Receives the outcome of a ResponseTask on the UI thread.
 */
public interface ResponseListener {

    /**
     * Status 200.
     */
    public void onResponse(ServerResponse response);

    /**
     * Any other status code.
     */
    public void onStatusCode(int statusCode);

    /**
     * The request failed before a status code came back.
     */
    public void onError(String message);
}
