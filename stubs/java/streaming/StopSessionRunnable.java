/*
 * Stand-in for the streaming library's task that stops a session (see StreamSession).
 */
package streaming;

public final class StopSessionRunnable implements Runnable {

    public final StreamSession session;

    public StopSessionRunnable(final StreamSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.running = false;
    }
}
