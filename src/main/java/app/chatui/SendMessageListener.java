package app.chatui;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import de.avinotec.app.videochat.R;

import java.io.IOException;
import java.util.Date;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

import app.util.Checks;
import videochat.VideoChatApplication;
import videochat.communication.ChatBackgroundService;

public class SendMessageListener implements View.OnClickListener {

    public final ChatInputDialogFragment dialog;
    public final EditText inputEdit;

    public final CheckBox privateCheckBox;

    public SendMessageListener(final ChatInputDialogFragment dialog, final EditText inputEdit,
            final CheckBox privateCheckBox) {
        super();
        this.dialog = dialog;
        this.inputEdit = inputEdit;
        this.privateCheckBox = privateCheckBox;
    }

    @Override
    public void onClick(final View button) {
        // The field is cleared before sending; a message that cannot go to the room gets its text
        // back.
        final String messageToSend = inputEdit.getText().toString();
        inputEdit.setText("");

        // Private branch: sends a message addressed to camera name @ configured server and adds a
        // local history entry labelled private.
        if (privateCheckBox.isChecked()) {
            Checks.checkArgument(null, VideoChatApplication.preferences != null);
            final String fullCameraJabberID = VideoChatApplication.selectedCameraName + "@"
                    + VideoChatApplication.preferences.getString("pref_streaming_server", "streaming-server.example");

            final Message msg = new Message();
            try {
                // A JID that fails stringprep leaves the recipient unset.
                msg.setTo(JidCreate.from(fullCameraJabberID));
            } catch (final XmppStringprepException e) {
            }
            msg.setBody(messageToSend);
            try {
                ChatBackgroundService.connection.sendStanza(msg);
            } catch (final SmackException.NotConnectedException | InterruptedException e) {
            }

            final Intent intent = new Intent();
            intent.putExtra("ChatUser", "USER (" + dialog.getString(R.string.PRIVATE) + "):");
            intent.putExtra("ChatMessage", messageToSend);
            // The history compares each entry's time with the one before it.
            intent.putExtra("ChatTime", new Date());
            // Appended at the end, while received messages are inserted at index 0.
            dialog.messages.add(intent);
            dialog.adapter.notifyDataSetChanged();

        } else {
            // Room branch: a chat service is required, and a missing one throws.
            Checks.checkArgument(null, VideoChatApplication.preferences != null);

            final ChatBackgroundService chatService = dialog.chatService;
            if (chatService == null) {
                throw new NullPointerException();
            }
            try {
                try {
                    // Blank or whitespace-only text is not sent.
                    if ("".compareTo(messageToSend.trim()) != 0) {
                        chatService.chatRoom.sendMessage(messageToSend); // Send msg to chat
                    }
                } catch (final NullPointerException e) {
                    // no room joined yet
                    inputEdit.setText(messageToSend);
                } catch (final SmackException.NotConnectedException e) {
                    // If not connected, one reconnect is tried off the UI thread. The message is
                    // not sent again; its text stays in the field. A failed reconnect shows the
                    // disconnect notice again.
                    inputEdit.setText(messageToSend);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ChatBackgroundService.connection.connect();
                            } catch (SmackException | IOException | XMPPException | InterruptedException e1) {
                                chatService.broadcastChatStatus("disconnect");
                            }
                        }
                    }).start();
                }
            } catch (final InterruptedException e) {
            }
        }
    }
}
