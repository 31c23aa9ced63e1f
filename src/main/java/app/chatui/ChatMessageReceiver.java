/*
 * Feeds chat broadcasts into ChatFragment's history. New room messages go to the front unless
 * already listed, and a reconnect broadcast empties the history, adding a notice when its status
 * is "disconnect".
 */
package app.chatui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

public class ChatMessageReceiver extends BroadcastReceiver {

    public final ChatFragment chatFragment;

    public ChatMessageReceiver(final ChatFragment chatFragment) {
        super();
        this.chatFragment = chatFragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("ServiceSendMessageToChatroomAction".equals(intent.getAction())) {
            boolean isMessageAlreadyReceived = false;
            // Duplicates are matched on the messagenumber extra with -1 as the default, so two
            // messages that both lack it count as the same and the second is dropped.
            for (int i = 0; i < chatFragment.messages.size(); i++) {
                if (chatFragment.messages.get(i).getLongExtra("messagenumber", -1) == intent.getLongExtra(
                        "messagenumber", -1)) {
                    isMessageAlreadyReceived = true;
                }
            }

            if (!isMessageAlreadyReceived) {
                chatFragment.messages.add(0, intent);
                chatFragment.adapter.notifyDataSetChanged();
            }
        }

        if ("ChatReconnected".equals(intent.getAction())) {
            // The notice has an empty user and the current time, the same extras
            // SendMessageListener sets on its entries.
            chatFragment.messages.clear();
            if ("disconnect".equals(intent.getStringExtra("chatstatus"))) {
                final Intent disconnectedEvent = new Intent();
                disconnectedEvent.putExtra("ChatUser", "");
                disconnectedEvent.putExtra("ChatMessage", "Verbindung zum Chat wurde unterbrochen");
                disconnectedEvent.putExtra("ChatTime", new Date());
                chatFragment.messages.add(disconnectedEvent);
            }
            chatFragment.adapter.notifyDataSetChanged();
        }
    }
}
