package app.chatui;

import java.util.concurrent.ExecutionException;

/**
 * Waits in the background for the login to finish, then closes the progress dialog.
 */
public class LoginWaitTask implements Runnable {

    public final LoginClickListener listener;

    public LoginWaitTask(final LoginClickListener listener) {
        super();

        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Blocks this background thread until the login future completes. Interrupts and
            // failures fall through to the dismiss below.
            listener.owner.chatClient.login(listener.owner).get();
        } catch (InterruptedException | ExecutionException e) {
        }
        listener.owner.progressDialog.dismiss();

    }
}
