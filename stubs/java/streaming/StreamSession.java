/*
 * Stand-in for the streaming library (a device and an encoder) that sends the camera and the
 * microphone to the server over RTP. It is not rebuilt: this session only keeps its target and
 * whether its parts run; nothing is recorded or sent.
 */
package streaming;

import android.os.Handler;
import android.os.HandlerThread;

public final class StreamSession {

    public final String host;
    public final int port;
    /**
     * Runs on the session's own thread.
     */
    public final Handler handler;
    public AudioStream audioStream = new AudioStream();
    public VideoStream videoStream = new VideoStream();
    public volatile boolean running = true;

    public StreamSession(final String host, final int port) {
        this.host = host;
        this.port = port;
        final HandlerThread thread = new HandlerThread("StreamSession");
        thread.start();
        handler = new Handler(thread.getLooper());
    }
}
