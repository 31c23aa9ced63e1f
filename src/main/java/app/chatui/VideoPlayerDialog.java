/*
 * Plays the video at the path given in the "VideoPath" argument, using a MediaPlayer that draws
 * onto a SurfaceView built in onCreateView. When the surface is created, startPlayback prepares
 * the player asynchronously, and onPrepared then binds the display and starts it. Player callbacks
 * drive a loading ProgressDialog: it starts as a spinner, becomes a horizontal bar on the first
 * buffering update, and is hidden when buffering ends or rendering begins. Unknown errors restart
 * playback until retryCount runs out. The MediaPlayerControl methods forward to the same player
 * field.
 */
package app.chatui;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;

import de.avinotec.app.videochat.R;

import java.io.IOException;

import videochat.VideoChatApplication;

public final class VideoPlayerDialog extends DialogFragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, SurfaceHolder.Callback, MediaController.MediaPlayerControl {
	/**
	 * Null before the first startPlayback and after onDestroy; the MediaPlayerControl methods
	 * below call it unchecked, so they need a live player.
	 */
	public MediaPlayer player = null;
	public SurfaceView surface = null;
	/**
	 * Restarts still allowed after MEDIA_ERROR_UNKNOWN: starting at 10, ten restarts happen and
	 * the eleventh such error shows the alert instead.
	 */
	public int retryCount = 10;
	public static final Handler uiHandler = new Handler();
	public final Runnable sizeUpdater = new VideoResizeTask(this);
	public String videoPath = null;
	public ProgressDialog loadingDialog = null;
	/**
	 * Style of the last dialog built; onBufferingUpdate swaps the spinner for a bar only while
	 * this is still STYLE_SPINNER.
	 */
	public int progressStyle = ProgressDialog.STYLE_SPINNER;
	/**
	 * True only between onPrepared and the next startPlayback or onDestroy; onResume restarts the
	 * player only when set.
	 */
	public boolean prepared = false;
	public MediaController controller;
	public boolean backgroundPlay;

	@Override
	public void onDestroy() {
		super.onDestroy();
		prepared = false;
		if (player != null) {
			player.stop();
			player.reset();
			player.release();
			player = null;
		}
	}

	public final ProgressDialog showProgressDialog(int progressStyle) {
		this.progressStyle = progressStyle;
		// The dialog is built even without an activity, but it is configured and shown only when
		// one exists; errors while showing are swallowed, so it may be returned unshown.
		ProgressDialog ret = new ProgressDialog(this.getActivity());
		try {
			if (this.getActivity() != null) {
				// progress dialog shown while the video loads
				ret.setMessage(getActivity().getResources().getString(R.string.loading));

				ret.setIndeterminate(false);
				ret.setMax(100);
				ret.setProgressStyle(progressStyle);
				ret.setCancelable(true);
				ret.show();
			}
		} catch (Exception e) {
			// ignore failures while showing the dialog
		}
		return ret;
	}

	public final void startPlayback() {
		try {
			// Each call creates a fresh player and registers the listeners before prepareAsync;
			// failures are swallowed, which leaves an unprepared player.
			prepared = false;
			player = new MediaPlayer();
			player.setOnCompletionListener(VideoPlayerDialog.this);
			player.setOnPreparedListener(VideoPlayerDialog.this);
			player.setOnBufferingUpdateListener(VideoPlayerDialog.this);
			player.setOnInfoListener(VideoPlayerDialog.this);
			player.setOnErrorListener(VideoPlayerDialog.this);
			player.setLooping(false);
			player.setDataSource(videoPath);
			player.prepareAsync();
		} catch (IOException e) {
			// ignore this exception.
			e.getMessage();
		} catch (IllegalStateException e) {
			// ignore this exception.
		} catch (Exception e) {
			e.getMessage();
		}
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return player.getAudioSessionId();
	}

	@Override
	public int getBufferPercentage() {
		// Always 0, independent of the percent values received in onBufferingUpdate.
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return player.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return player.getDuration();
	}

	@Override
	public void start() {
		player.start();
	}

	@Override
	public boolean isPlaying() {
		return player.isPlaying();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (this.getActivity() != null) { // avoid NPE
			// The first update swaps the spinner for a horizontal bar, which sets progressStyle;
			// later updates only set progress. Updates of 10 then 40 give one swap and a bar at
			// 40.
			if (progressStyle == ProgressDialog.STYLE_SPINNER) {
				try {
					loadingDialog.dismiss();
				} catch (IllegalArgumentException e) {
					// if progress dialog is already dismissed ignore it ...
				}
				loadingDialog = showProgressDialog(
						ProgressDialog.STYLE_HORIZONTAL);
				loadingDialog.show();
			}
			loadingDialog.setProgress(percent);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (this.getActivity() != null) {
			try {
				// The player is non-null here, so this only rebinds the display to the current
				// holder; a runtime failure finishes the activity.
				surfaceCreated(surface.getHolder());
			} catch (RuntimeException e) {
				this.getActivity().finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps this fragment and its player across activity recreation, so
		// onCreate does not run again.
		this.setRetainInstance(true);
		loadingDialog = showProgressDialog(ProgressDialog.STYLE_SPINNER);
		videoPath = getArguments().getString("VideoPath");
		if (videoPath == null) {
			Toast.makeText(this.getActivity(),
					R.string.errNoURLToVideo, Toast.LENGTH_LONG).show();
			this.getActivity().finish();
		}
		// If background play is allowed from the settings
		backgroundPlay = VideoChatApplication.preferences.getBoolean("pref_background_play", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		surface = new SurfaceView(this.getActivity());
		surface.setZOrderOnTop(false);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		surface.setLayoutParams(params);
		SurfaceHolder holder = surface.getHolder();
		holder.addCallback(this);
		holder.setSizeFromLayout();
		surface.setOnTouchListener(new ShowControllerTouchListener(this));
		return surface;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Only unknown errors are handled; other codes fall through to return false, which
		// MediaPlayer follows by calling the completion listener.
		if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			if (this.retryCount == 0) {
				try {
					loadingDialog.dismiss();
				} catch (IllegalArgumentException e) {
					// if progress dialog is already dismissed ignore it ...
				}
				new AlertDialog.Builder(getActivity()).setMessage(R.string.ERROR_MESSAGE)
				.setPositiveButton(android.R.string.ok, new BackPressClickListener(this))
				.setCancelable(true).show();
				return false;
			} else if (this.retryCount > 0) {
				// The failed player is reset and released; after a one-second sleep on the
				// callback thread, startPlayback assigns a new one. The count drops only after the
				// restart.
				player.reset();
				// the new player of startPlayback replaces this one
				player.release();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// ignore sleep interruptions
				}
				startPlayback();
				this.retryCount--;
			}
		}
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Buffering start reshows the loading dialog; buffering end and rendering start dismiss it
		// when it is showing.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			loadingDialog.show();
		}
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			if (loadingDialog.isShowing()) {
				try {
					loadingDialog.dismiss();
				} catch (IllegalStateException e) {
					// if progress dialog is already dismissed ignore it ...
				} catch (IllegalArgumentException e) {
					// also ignore it
				}
			}
		}
		if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
			if (loadingDialog.isShowing()) {
				try {
					loadingDialog.dismiss();
				} catch (IllegalArgumentException e) {
					// if progress dialog is already dismissed ignore it ...
				}
			}
		}
		@SuppressWarnings("unused")
		int videoWidth = player.getVideoWidth();
		@SuppressWarnings("unused")
		int videoHeight = player.getVideoHeight();
		// Once the video has a width, every info event posts the resize task to uiHandler.
		if (player.getVideoWidth() > 0) {
			uiHandler.post(sizeUpdater);
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (player != null) {
			if (!backgroundPlay) {
				if (player.isPlaying()) {
					player.pause();
				}
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		try {
			surface.getHeight();
			surface.getWidth();
			mp.getVideoHeight();
			mp.getVideoWidth();

			// The display is bound to the surface holder before starting, and only if the player
			// is not already playing; a null surface is caught and ignored.
			if (!mp.isPlaying()) {
				mp.setDisplay(surface.getHolder());
				mp.start();
			}
		} catch (NullPointerException e) {
			// ignore ...
		} catch (IllegalArgumentException e) {
			// also ignore ...
		}
	}

	@Override
	public void onResume() {
		try {
			// Only a prepared player is restarted, because MediaPlayer rejects start before
			// preparation.
			if (player != null && prepared) {
				player.start();
			}
		} catch (NullPointerException e) {
			// ignore ..
		}
		super.onResume();
	}

	@Override
	public void pause() {
		player.pause();
	}

	@Override
	public void seekTo(int pos) {
		player.seekTo(pos);
		if (loadingDialog.isShowing()) {
			try {
				loadingDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// if progress dialog is already dismissed ignore it ...
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (player != null) {
			uiHandler.post(sizeUpdater);
			player.setScreenOnWhilePlaying(true);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The first surface starts playback; a surface recreated after surfaceDestroyed is only
		// attached to the existing player.
		if (player == null) {
			startPlayback();
		} else {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			// Detaching the display keeps the player from drawing onto a destroyed surface.
			player.setDisplay(null);
		}
	}
}
