/*
 * Receives the bound ChatBackgroundService for ChatFragment and, if the service's static
 * connection is already connected, joins the room named by ChatFragment.chatRoomName. On
 * disconnect the fragment's service reference is cleared.
 */
package app.chatui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.jivesoftware.smack.XMPPException;

import videochat.communication.ChatBackgroundService;

public class ChatServiceConnection implements ServiceConnection {

    public final ChatFragment chatFragment;

    public ChatServiceConnection(final ChatFragment chatFragment) {
        super();
        this.chatFragment = chatFragment;
    }

    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service) {
        // The cast holds only for a service in this process that returns its LocalBinder.
        final ChatBackgroundService.LocalBinder binder = (ChatBackgroundService.LocalBinder) service;
        chatFragment.chatService = binder.getService();

        if (chatFragment.chatService != null) {
            try {
                if (ChatBackgroundService.connection.isConnected()) {
                    chatFragment.chatService.joinChatRoom(ChatFragment.chatRoomName);
                }
            } catch (final XMPPException | NullPointerException e) {

            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName className) {
        chatFragment.chatService = null;
    }
}
