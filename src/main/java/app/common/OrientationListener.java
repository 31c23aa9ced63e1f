package app.common;

/**
 * Told by VideoChatApplication.updateOrientation of every change of the producing state.
 */
public interface OrientationListener {

    public void onOrientationChanged(int previous, int next);
}
