package app.chatui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.avinotec.app.videochat.R;

import java.util.Timer;

/**
 * Splash screen dialog that removes itself after three seconds.
 */
public class SplashDialog extends DialogFragment {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Frameless dialog on the Holo Light theme.
		this.setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
		// Each onCreate starts its own Timer thread. The task fires once, 3000 ms later, and does
		// nothing if the fragment has no activity by then.
		Timer timer = new Timer();
		// Remove the splash screen after three seconds
		timer.schedule(new SplashTimerTask(this), 3000);
	}

	@Override
	public final View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {
		return li.inflate(R.layout.activity_splash, container, false);
	}
}
