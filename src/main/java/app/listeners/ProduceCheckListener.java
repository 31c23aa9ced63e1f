/*
 * Forces the produce toggle back to unchecked whenever it becomes checked.
 */
package app.listeners;

import android.widget.CompoundButton;
import android.widget.ToggleButton;

import videochat.activities.RootActivity;

/**
 * The produce toggle while logged out: it goes back unchecked; ProduceClickListener beside it
 * shows the login.
 */
public class ProduceCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final RootActivity activity;
    public final ToggleButton button;

    public ProduceCheckListener(final RootActivity activity, final ToggleButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        if (isChecked) {
            // This setChecked fires the listener again with false, which the if ignores, so there
            // is no loop; the stored button, not compoundButton, is the one reset.
            button.setChecked(false);
        }
    }
}
