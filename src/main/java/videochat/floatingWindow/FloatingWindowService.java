/*
 * Service that, while it runs, places a FloatingWindow over other apps at the saved position,
 * gives it a StreamSession to the streaming server, and listens for poll, reconnect and stop
 * broadcasts. CommandReceiver posts session runnables to the main thread. A poll runs after the
 * delay the intent carries, and a reconnect triggers one at once. A stop broadcast resets the
 * streaming state and stops the service. onDestroy then unregisters the receiver, releases the
 * window and removes its view.
 */
package videochat.floatingWindow;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;

import app.overlay.FloatingWindow;
import app.overlay.IntentSessionRecordRunnable;
import app.overlay.SessionRecordRunnable;
import app.overlay.StatusListener;
import streaming.StreamSession;
import videochat.VideoChatApplication;
import videochat.communication.ChatBackgroundService;
import videochat.util.Define;

/**
 * Shows the floating camera preview over other apps while producing and runs the stream session.
 */
public final class FloatingWindowService extends Service {

    /**
     * Created in onCreate and used until onDestroy.
     */
    public FloatingWindow floatingWindow = null;
    /**
     * Where the window was left last time, kept in floatingWindowPosX and floatingWindowPosY.
     */
    public final Point position = new Point();
    /**
     * One receiver for the service's whole life: registered in onCreate and unregistered in
     * onDestroy.
     */
    public final CommandReceiver receiver = new CommandReceiver(this);

    @Override
    public void onCreate() {
        super.onCreate();
        floatingWindow = new FloatingWindow(this);
        // the start set the state before this window and its StatusListener existed
        new StatusListener(floatingWindow, this).onStreamingStateChanged(0, VideoChatApplication.streamingState);
        // A missing preference gives 0,0. The position is set before addView, so the window first
        // appears there.
        position.set(VideoChatApplication.preferences.getInt(Define.FLOATING_WINDOW_POSITION_X, 0),
                VideoChatApplication.preferences.getInt(Define.FLOATING_WINDOW_POSITION_Y, 0));
        floatingWindow.layoutParams.x = position.x;
        floatingWindow.layoutParams.y = position.y;
        floatingWindow.windowManager.addView(floatingWindow.rootLayout, floatingWindow.layoutParams);
        // The host is the chat server's name, so streaming follows pref_streaming_server.
        floatingWindow.streamSession = new StreamSession(ChatBackgroundService.server(), Define.RTP_PORT_DEFAULT);
        final IntentFilter filter = new IntentFilter(Define.BROADCASTACTION_POLL);
        filter.addAction(Define.BROADCASTACTION_RECONNECTED);
        filter.addAction(Define.BROADCASTACTION_STOP_STREAMING);
        registerReceiver(receiver, filter);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no broadcast reaches the receiver while the window is being
        // released.
        unregisterReceiver(receiver);
        floatingWindow.release();
        floatingWindow.windowManager.removeView(floatingWindow.rootLayout);
        super.onDestroy();
    }

    /**
     * Poll sends a poll after the intent's time in seconds, ChatReconnected one at once, and
     * StopStreaming ends producing.
     */
    public static class CommandReceiver extends BroadcastReceiver {

        public final FloatingWindowService service;
        /**
         * Created with the service on its main thread, so the posted runnables run there.
         */
        public final Handler handler = new Handler();

        public CommandReceiver(final FloatingWindowService service) {
            this.service = service;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            switch (intent.getAction()) {
                case Define.BROADCASTACTION_POLL:
                    handler.postDelayed(new IntentSessionRecordRunnable(this, intent),
                            1000L * intent.getIntExtra(Define.BROADCASTACTION_POLL_time, 0));
                    break;
                case Define.BROADCASTACTION_RECONNECTED:
                    handler.post(new SessionRecordRunnable(this));
                    break;
                case Define.BROADCASTACTION_STOP_STREAMING:
                    // The state is set to 0 before stopping, because onDestroy does not reset it.
                    VideoChatApplication.updateStreamingState(0);
                    service.stopSelf();
                    break;
            }
        }
    }
}
