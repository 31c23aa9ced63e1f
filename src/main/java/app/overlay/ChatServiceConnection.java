/*
 * Keeps FloatingWindow.chatService in step with the binding to ChatBackgroundService that
 * FloatingWindow sets up in its constructor and drops in release.
 */
package app.overlay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import videochat.communication.ChatBackgroundService;

public class ChatServiceConnection implements ServiceConnection {

    public final FloatingWindow floatingWindow;

    public ChatServiceConnection(FloatingWindow floatingWindow) {
        this.floatingWindow = floatingWindow;
    }

    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder service) {
        // The cast only works for the service's in-process LocalBinder, so the service has to be
        // bound in this process.
        ChatBackgroundService.LocalBinder binder = (ChatBackgroundService.LocalBinder) service;
        floatingWindow.chatService = binder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Cleared so that code reading chatService sees null while the service is gone.
        floatingWindow.chatService = null;
    }
}
