/*
 * Receives the previous and next state values as two ints.
 */
package app.common;

/**
 * Told by VideoChatApplication.updateStreamingState of every change of the producing state.
 */
public interface OrientationListener {

    public void onStreamingStateChanged(int previous, int next);
}
