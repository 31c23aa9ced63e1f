/*
 * On a touch of the video surface, builds and shows a new MediaController bound to
 * VideoPlayerDialog, without fast-forward and rewind buttons.
 */
package app.chatui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;

public class ShowControllerTouchListener implements View.OnTouchListener {

    public final VideoPlayerDialog fragment;

    public ShowControllerTouchListener(final VideoPlayerDialog fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        fragment.controller = new MediaController(fragment.getActivity(), false);
        fragment.controller.setMediaPlayer(fragment);
        fragment.controller.setAnchorView(fragment.surface);
        fragment.controller.show();
        // The action is not checked, so this runs for each touch event of a gesture; returning
        // false leaves the event to other handlers.
        return false;
    }


}
