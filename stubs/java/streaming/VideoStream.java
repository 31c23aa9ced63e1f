/*
 * Stand-in for the streaming library's camera stream (see StreamSession).
 */
package streaming;

public final class VideoStream {

    public volatile boolean previewing = true;

    public void stopPreview() {
        previewing = false;
    }
}
