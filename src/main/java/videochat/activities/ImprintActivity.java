/*
 * Shows the imprint screen: the imprint text with tappable links, a version line, the login status
 * as the action bar subtitle, and two logos that each open the same web page in a browser.
 */
package videochat.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.avinotec.app.videochat.R;

import videochat.VideoChatApplication;
import videochat.util.Define;

public final class ImprintActivity extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (VideoChatApplication.preferences.getBoolean("pref_force_landscape_streaming", false)) {
	    	VideoChatApplication.applyOrientation(this);
        }
        
        setContentView(R.layout.imprint);

        final ActionBar ab = getActionBar();
		if (ab != null) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
				ab.setDisplayShowHomeEnabled(true);
			}
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowCustomEnabled(true);
		}

        TextView tv_impressum = (TextView) findViewById(R.id.imprintTextView);
        // LinkMovementMethod makes the links in the imprint text respond to taps.
        tv_impressum.setMovementMethod(LinkMovementMethod.getInstance());
        
        TextView tvVersion = (TextView) findViewById(R.id.versionTextView);
        // The subtitle shows the logged-out label when no username is set; otherwise it shows the
        // logged-in label followed by the name.
        if (VideoChatApplication.username == null) {
			ab.setSubtitle(R.string.statusLoggedOut);
		} else {
			ab.setSubtitle(getResources().getString(R.string.statusLoggedIn) + " " + VideoChatApplication.username);
		}
        // The version line joins the default user agent, the word videochat and the fixed number
        // 65 in parentheses.
        tvVersion.setText("Vers.: " + Define.defaultUserAgent + ' ' + "videochat" + " (" + 65 + ')');
        
        ImageView mobileAppLogo = (ImageView) findViewById(R.id.mobileAppLogo);
        ImageView inAppLogo = (ImageView) findViewById(R.id.inAppLogo);
        
        // Both logos send the same ACTION_VIEW intent, which any installed browser can handle.
        mobileAppLogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("http://company.example/"));
				startActivity(browserIntent);
			}
		});
        
        inAppLogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("http://company.example/"));
				startActivity(browserIntent);
			}
		});
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow acts like the back key; other items get the default handling.
		case android.R.id.home: {
			onBackPressed();
			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}
}
