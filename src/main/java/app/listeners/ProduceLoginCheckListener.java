/*
 * Maps every checked change of the produce toggle onto MvpCommand.checkAndStart.
 */
package app.listeners;

import android.widget.CompoundButton;

import videochat.activities.RootActivity;
import videochat.mvp.MvpCommand;
import videochat.util.Define;

/**
 * The produce toggle while logged in: checked starts producing, unchecked stops it.
 */
public class ProduceLoginCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final RootActivity activity;

    public ProduceLoginCheckListener(final RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
        // Both directions call through with the new state, including changes made by setChecked
        // from code; 600 and the default user agent are fixed.
        MvpCommand.checkAndStart(activity, activity.chatService, isChecked, 600, Define.defaultUserAgent);
    }
}
