/*
 * Runs one HTTP request off the UI thread and classifies the outcome by the type it returns.
 * doInBackground yields a ServerResponse, a boxed status code or failure text, and onPostExecute
 * dispatches on that type to the listener.
 */
package app.network;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.model.ServerResponse;
import videochat.util.Define;

/**
 * Fetches the one URL it is run with. The result reaches the listener on the UI thread: status 200
 * as onResponse, any other status as onStatusCode, an I/O failure as onError.
 */
public final class ResponseTask extends AsyncTask<String, Void, Object> {

    /**
     * Public so that a fragment that is attached again can take over a running request.
     */
    public ResponseListener listener;

    public ResponseTask(final ResponseListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Returns a ServerResponse, the status code as Integer or the failure text as String.
     */
    @Override
    protected Object doInBackground(final String... urls) {
        try {
            // Only urls[0] is fetched; any further URLs are ignored.
            final HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                final int statusCode = connection.getResponseCode();
                if (statusCode != Define.SUCCESS) {
                    // Any code other than Define.SUCCESS returns early; the finally block still
                    // disconnects.
                    return statusCode;
                }
                final ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    final byte[] buffer = new byte[4096];
                    // Reads in chunks of up to 4096 bytes until read returns -1; e.g. a 10000-byte
                    // body can arrive as 4096, 4096 and 1808.
                    for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                        body.write(buffer, 0, n);
                    }
                }
                return new ServerResponse(body.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (final IOException e) {
            // String.valueOf gives the exception's class name and message, so onError never gets
            // null; a malformed URL lands here too, being an IOException.
            return String.valueOf(e);
        }
    }

    @Override
    protected void onPostExecute(final Object result) {
        // The listener is read here, on the UI thread, at completion.
        if (result instanceof ServerResponse) {
            listener.onResponse((ServerResponse) result);
        } else if (result instanceof Integer) {
            listener.onStatusCode((Integer) result);
        } else {
            listener.onError((String) result);
        }
    }
}
