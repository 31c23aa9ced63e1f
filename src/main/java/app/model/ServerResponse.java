/*
 * Carries a response body as a string; parsing is left to the listeners.
 */
package app.model;

/**
 * A successful (200) answer of the server; body holds the response text.
 */
public final class ServerResponse {

    public final String body;

    public ServerResponse(final String body) {
        this.body = body;
    }
}
