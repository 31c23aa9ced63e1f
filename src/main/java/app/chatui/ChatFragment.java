/*
 * Shows the chat history for the selected camera and links it to the background chat service.
 * onCreateView binds to ChatBackgroundService, where ChatServiceConnection stores the service and
 * joins the room named by chatRoomName. It also registers ChatMessageReceiver for incoming and
 * reconnect broadcasts and opens ChatInputDialogFragment when the input field is tapped. The
 * receiver and the input dialog share the messages list and adapter, so all three add entries and
 * notify the adapter. onDestroyView unregisters the receiver, leaves a joined room and unbinds.
 */
package app.chatui;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;

import de.avinotec.app.videochat.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.SmackException;

import app.lists.ChatHistoryAdapter;
import app.model.ReplacementRule;
import videochat.VideoChatApplication;
import videochat.communication.ChatBackgroundService;

/**
 * This class represents the chat fragment
 */
public final class ChatFragment extends Fragment {

    public final ServiceConnection connection = new ChatServiceConnection(this);
    public ChatBackgroundService chatService = null;

    public BroadcastReceiver receiver = null;
    /**
     * History entries as intents; the adapter reads this same list, so every change needs
     * notifyDataSetChanged.
     */
    public final ArrayList<Intent> messages = new ArrayList<>();
    public EditText inputEdit = null;
    public BaseAdapter adapter = null;

    /**
     * Static, so ChatServiceConnection can read it; it holds the raw camera id only until the
     * replacement rules below have run.
     */
    public static String chatRoomName = "";


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        // bind service to chat only when the fragment is initialized
        final Intent intent = new Intent(getActivity(), ChatBackgroundService.class);
        // Flags 0 means no BIND_AUTO_CREATE, so the connection comes up only while the service
        // exists through another start. Its callbacks arrive on the main thread after onCreateView
        // returns, so the join uses the rewritten room name.
        getActivity().getApplication().bindService(intent, connection, 0);

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_chat, container, false);

        setRetainInstance(false);

        chatRoomName = VideoChatApplication.selectedCameraId;

        // Set chat layout

        inputEdit = (EditText) view.findViewById(R.id.etxt_chat);

        adapter = new ChatHistoryAdapter(getActivity(), messages);
        final AbsListView lst_history = (AbsListView) view.findViewById(R.id.lst_history);
        lst_history.setAdapter(adapter);
        // The fragment instance can outlive its view, so entries from an earlier view are cleared
        // and each new view starts with an empty history.
        messages.clear();
        adapter.notifyDataSetChanged();

        // Register receiver for received messages from chat

        if (receiver == null) {
            // onDestroyView unregisters the receiver and sets it to null, so each view registers
            // exactly one receiver.
            receiver = new ChatMessageReceiver(this);
            final IntentFilter filter = new IntentFilter("ServiceSendMessageToChatroomAction");
            filter.addAction("ChatReconnected");
            getActivity().registerReceiver(receiver, filter);
        }

        // Clicking the edit text opens the input dialog

        inputEdit.setOnClickListener(new OpenChatInputListener(this));

        // Apply the replacement rules to the chat room name

        String temp = chatRoomName;
        // Rules run in list order, each on the previous rule's output; replaceAll treats $ and
        // backslash in a replacement as special.
        for (final ReplacementRule rule : ReplacementRule.RULES) {
            final Pattern p = Pattern.compile(rule.pattern);
            final Matcher m = p.matcher(temp);
            temp = m.replaceAll(rule.replacement);
        }
        chatRoomName = temp;

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().unregisterReceiver(receiver);
        receiver = null;
        try {
            // A failure to leave is ignored so that the unbind below still runs.
            if (chatService != null && chatService.chatRoom != null && chatService.chatRoom.isJoined()) {
                chatService.chatRoom.leave();
            }
        } catch (final IllegalStateException | SmackException.NotConnectedException | InterruptedException e) {
        }
        // Matches the bind in onCreateView.
        getActivity().getApplication().unbindService(connection);
    }

}
