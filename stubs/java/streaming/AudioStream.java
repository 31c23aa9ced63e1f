/*
 * Stand-in for the streaming library's microphone stream (see StreamSession).
 */
package streaming;

public final class AudioStream {

    public volatile boolean running = true;

    public void stop() {
        running = false;
    }
}
