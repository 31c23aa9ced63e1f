/*
 * Carries a StartResponse and a reset flag into the main looper, where it shows the response's
 * message as a short toast using the response's context.
 */
package app.net.response;

import android.widget.Toast;

import videochat.VideoChatApplication;

/**
 * Runs on the main looper. resetState calls updateStreamingState(0) before the toast. Exceptions
 * are dropped.
 */
public class ToastTask implements Runnable {
    public final StartResponse response;
    public final boolean resetState;

    public ToastTask(StartResponse response, boolean resetState) {
        this.response = response;
        this.resetState = resetState;
    }

    @Override
    public void run() {
        try {
            if (resetState) {
                VideoChatApplication.updateStreamingState(0);
            }
            // message and context are read from the response when the task runs, not when it is
            // created.
            Toast.makeText(response.context, response.message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }
}
