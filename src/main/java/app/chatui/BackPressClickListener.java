/*
 * A dialog button listener that passes the tap to the hosting activity's onBackPressed, so the
 * button acts like the back key in VideoPlayerDialog's activity.
 */
package app.chatui;

import android.content.DialogInterface;

public class BackPressClickListener implements DialogInterface.OnClickListener {

    public final VideoPlayerDialog fragment;

    public BackPressClickListener(final VideoPlayerDialog fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        fragment.getActivity().onBackPressed();
    }
}
