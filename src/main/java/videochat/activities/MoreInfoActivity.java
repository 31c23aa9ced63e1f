/*
 * Shows the more_info layout with tappable links and makes the action bar's Up arrow act like
 * Back; the app's orientation is forced only when the landscape-streaming preference is on.
 */
package videochat.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import de.avinotec.app.videochat.R;

import videochat.VideoChatApplication;

/**
 * The service's information, with working links.
 */
public final class MoreInfoActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the preference was never set, the default false skips applyOrientation.
        if (VideoChatApplication.preferences.getBoolean("pref_force_landscape_streaming", false)) {
            VideoChatApplication.applyOrientation(this);
        }

        setContentView(R.layout.more_info);

        final ActionBar ab = getActionBar();
        // getActionBar returns null when the theme has no action bar, and then no Up arrow is
        // shown.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        TextView infoText = (TextView) findViewById(R.id.moreInfoTextView);
        // Makes links in the text respond to taps.
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in onCreate; it returns to the previous screen
        // instead of starting a new one.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
