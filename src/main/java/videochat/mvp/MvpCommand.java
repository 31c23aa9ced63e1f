package videochat.mvp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Xml;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import de.avinotec.app.videochat.R;

import app.util.Checks;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

import videochat.VideoChatApplication;
import videochat.activities.RootActivity;
import videochat.activities.VideoChatActivity;
import videochat.communication.ChatBackgroundService;
import videochat.floatingWindow.FloatingWindowService;
import videochat.util.Define;

/**
 * Base for commands serialized to XML. Each instance owns its serializer.
 */
public abstract class MvpCommand {
	public final XmlSerializer serializer = Xml.newSerializer();
	public ChatBackgroundService service = null;
	public Context context = null;
	public String commandId = null;

	public String version = null;
	public String baseId = null;
	public String hint = null;
	public int clientStatus = -999;
	public int serverStatus = 99;
	public int time = 0;

	/**
	 * Shared across all commands. They hold the login task in flight and its timeout timer.
	 */
	public static AsyncTask pendingTask = null;
	public static CountDownTimer loginTimer = null;

	public MvpCommand() {
		super();
	}

	/**
	 * A start goes through the permission check and then login. Otherwise the streaming start path
	 * runs.
	 */
	public static void checkAndStart(Activity activity, ChatBackgroundService service, boolean start, int time, String userAgent) {
		if (start) {
			if (VideoChatApplication.preferences.getBoolean("notEnoghIframesForStreaming", false)) {
				Toast.makeText(activity, activity.getString(R.string.streaming_not_possible),
						Toast.LENGTH_LONG).show();
			}
			boolean overlayPerm = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// On Android 6 and newer, login needs a streaming state other than -99, camera, storage
				// and audio permissions, and overlay permission. Failing any of these shows the
				// overlay dialog.
				if (VideoChatApplication.streamingState != Define.MVP_STATUSC_NO_CAMERA
						&& (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
						&& (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
						&& (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
					// on Android 6 or newer the runtime permissions and the
					// overlay permission must have been granted
					if (Settings.canDrawOverlays(activity)) {
						overlayPerm = true;
					}
				}
			} else {
				// for devices < Android 6 we assume that the permissions have
				// been given
				overlayPerm = true;
			}
			if (!overlayPerm) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.dialog_title_overlaypermission)
				.setMessage(R.string.dialog_message_overlaypermission).setCancelable(false)
				.setPositiveButton(activity.getString(android.R.string.yes),
						new OverlayPermissionClickListener(activity));
				builder.create().show();
			} else {
				startLoginTask(activity, time, userAgent, service);
			}
		} else {
			startStreamingTask(activity, service);
		}
	}

	public abstract void writeBody() throws IOException;

	/**
	 * Writes value when it differs from defaultValue ignoring case. A null value writes nothing. A
	 * null defaultValue with a non-null value writes, since equalsIgnoreCase(null) is false.
	 */
	public final void writeTagIfChanged(String tag, String value, String defaultValue) throws IOException {
		if (value != null && !value.equalsIgnoreCase(defaultValue)) {
			this.serializer.startTag("", tag);
			this.serializer.text(value);
			this.serializer.endTag("", tag);
		}
	}

	public abstract void sendCommand();

	/**
	 * Compares exactly before converting. For example, 5 and 7 write "5", while 5 and 5 write
	 * nothing.
	 */
	public final void writeIntTagIfChanged(String tag, int value, int defaultValue) throws IOException {
		if (value != defaultValue) {
			this.writeTagIfChanged(tag, String.valueOf(value), String.valueOf(defaultValue));
		}
	}

	public final void setContext(Context context) {
		Checks.check(null, context != null);
		this.context = context;
	}

	public final void setCommandId(String commandId) {
		Checks.check(null, commandId != null && !commandId.isEmpty());
		this.commandId = commandId;
	}

	/**
	 * Runs only when the streaming state is 0 and userAgent and service are non-null. It then
	 * requires a non-null activity, time >= 0 and a non-empty userAgent. The wait dialog is stored
	 * on the activity so the timeout can dismiss it.
	 */
	public static void startLoginTask(Activity activity, int time, String userAgent, ChatBackgroundService service) {
		if (!(VideoChatApplication.streamingState != 0 || userAgent == null || service == null)) {
			Checks.check(null, activity != null);
			Checks.check(null, time >= 0);
			Checks.check(null, !userAgent.isEmpty());
			new LoginAsyncTask(activity, service, userAgent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			if (activity instanceof RootActivity) {
				Checks.check(null, (((RootActivity) activity).waitDialog = new ProgressDialog(activity)) != null);
				((RootActivity) activity).waitDialog.setMessage(activity.getResources().getString(R.string.loading));
				((RootActivity) activity).waitDialog.show();
				return;
			}
			if (activity instanceof VideoChatActivity) {
				Checks.check(null, (((VideoChatActivity) activity).progressDialog = new ProgressDialog(activity)) != null);
				((VideoChatActivity) activity).progressDialog.setMessage(activity.getResources().getString(R.string.loading));
				((VideoChatActivity) activity).progressDialog.show();
			}
		}
	}

	/**
	 * Always stops the floating window and sets user orientation. The task runs only when the
	 * streaming state is >= 1 and a service exists. The state is reset to 0 as soon as the task is
	 * queued.
	 */
	public static void startStreamingTask(Activity activity, ChatBackgroundService service) {
		activity.stopService(new Intent(activity, FloatingWindowService.class));
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		if (VideoChatApplication.streamingState >= 1 && service != null) {
			try {
				new StreamingStartTask(service, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				VideoChatApplication.updateStreamingState(0);
			} catch (RuntimeException e) {
			}
		}
	}
}
